/*
 * chart.c - stand-in for the vendor's native chart engine, written for this project.
 * (being written)
 */
#include "navchart.h"
void chart_init(void) {}
