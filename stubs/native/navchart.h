/*
 * navchart.h - stand-in for the vendor's native chart engine, written for this project.
 *
 * Plain JNI library "navchart" (System.loadLibrary("navchart")). One process-global state,
 * guarded by one recursive pthread mutex: the UI thread and the render thread both call in.
 * Never returns null; arrays always have the minimum length the Java indexes.
 */
#ifndef NAVCHART_H
#define NAVCHART_H

#ifndef _GNU_SOURCE
#define _GNU_SOURCE
#endif

#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <strings.h>

#define NC(cls, m) Java_com_zennero_navigationchart_##cls##_##m
#define NCF(ret, cls, m) JNIEXPORT ret JNICALL NC(cls, m)

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif
#define DEG2RAD(d) ((d) * M_PI / 180.0)
#define RAD2DEG(r) ((r) * 180.0 / M_PI)

/* rounding that never overflows an int (non-finite -> 0) */
static inline int nc_ir(double v)
{
    if (!(v == v)) return 0;
    if (v > 2e9) return 2000000000;
    if (v < -2e9) return -2000000000;
    return (int)lround(v);
}

/* ---- lock ---- */
extern pthread_mutex_t nc_mutex;
#define LOCK() pthread_mutex_lock(&nc_mutex)
#define UNLOCK() pthread_mutex_unlock(&nc_mutex)

/* ---- JNI helpers (jni.c) ---- */
jintArray nc_ints(JNIEnv *env, const int *v, int n);
jfloatArray nc_floats(JNIEnv *env, const float *v, int n);
jlongArray nc_longs(JNIEnv *env, const jlong *v, int n);
jbyteArray nc_bytes(JNIEnv *env, const signed char *v, int n);
jstring nc_str(JNIEnv *env, const char *utf8);
/* UTF-8 copy of a Java string (malloc'd, never NULL; "" for a null jstring). */
char *nc_cstr(JNIEnv *env, jstring s);

/* growable int buffer for building screen point lists */
typedef struct { int *v; int n, cap; } IntBuf;
void ib_push(IntBuf *b, int x);
void ib_push2(IntBuf *b, int x, int y);
jintArray ib_take(JNIEnv *env, IntBuf *b); /* builds the array and frees the buffer */

/* ---- small text helpers (jni.c) ---- */
void nc_fmt_c(char *buf, size_t n, const char *fmt, ...); /* printf with '.' decimals */
double nc_atof(const char *s);                            /* strtod accepting '.' (and ',') */
char *nc_strdup(const char *s);
int nc_mkdirs(const char *path);

/* ---- global state (state.c) ---- */
typedef struct {
    /* paths */
    char root[512];      /* directory containing ChartGIS/ */
    char gis[600];       /* <root>/ChartGIS */
    int inited;
    /* projection */
    double lat0, lon0;   /* view centre */
    double mpp;          /* Mercator metres per pixel */
    int W, H;
    float density;
    double theta;        /* chart rotation in degrees (direction drawn up) */
    /* settings */
    float markZoom, alarmZoom, basicZoom;
    int vectorMin;
    float shipLen, shipWid;
    int dayNight, showMode;
    signed char layers[21];
    int fishFlag[8];
    int landPolyFlag, testGps, areaOverlay;
    float areaOffsetY;
    int showTrack, exMapCount;
    /* licence-area plain state */
    char pnumber[64], hardValue[128];
    int regUpdateFlag;
} NcState;

extern NcState g;

void nc_ensure_init(void);
/* projection */
void proj_geo2pt(double lat, double lon, double *x, double *y);
void proj_pt2geo(double x, double y, double *lat, double *lon);
void proj_geo2pti(double lat, double lon, int *x, int *y);
double proj_scale_denominator(void);
void proj_set_scale_denominator(double d);
void proj_update_theta(void);
void proj_set_centre(double lat, double lon);
/* geodesy (rhumb line, sphere) */
#define NC_R 6371008.8
#define NM 1852.0
double geo_dist_m(double lat1, double lon1, double lat2, double lon2);
double geo_bearing(double lat1, double lon1, double lat2, double lon2);
void geo_dest(double lat, double lon, double dist_m, double brg_deg, double *lat2, double *lon2);
int geo_parse_pos(const char *s, double *lat, double *lon);
void geo_format_pos(char *buf, size_t n, double lat, double lon);
double nc_norm360(double a);

/* ---- own ship (ship.c) ---- */
typedef struct { int time; double lat, lon; float sog, cog; int heading; } TrackDot;
typedef struct {
    int valid;
    int time, source;
    double lat, lon;
    float sog, cog;
    int heading;     /* 511 = n/a */
} OwnShip;
extern OwnShip g_own;
/* screen-space helper used by several overlays */
void ship_vector_end(double lat, double lon, double sog, double cog, double *lat2, double *lon2);
void ship_init(void);

/* ---- feeds (feeds.c) ---- */
int feeds_fix_info(int source, int t, float *sog, int *heading);

/* ---- tracks (track.c) ---- */
void track_init(void);
void track_append_dot(const TrackDot *d);
void track_note_fix(const TrackDot *d);
const TrackDot *track_last_dot(void);
int track_dot_at_time(int t, TrackDot *out);
int track_load_file_dots(int fileTime, TrackDot **out);   /* returns count, malloc'd */
void track_exit(void);

/* ---- marks (marks.c) ---- */
void marks_init(void);
void marks_exit(void);

/* ---- chart data (chart.c) ---- */
void chart_init(void);
/* plain-text data lines (chart.c): trims blanks; splits on '|', the last field keeps the rest */
char *trim(char *s);
int split_bar(char *s, char **f, int max);
void extras_init(void);

#endif
