/*
 * licence.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Registration, payment and black-list natives. Nothing here validates anything: no key and no
 * code is ever accepted, there is no paid period, and nobody is black-listed. Identity values are
 * plain state (phone number, hardware string) or a deterministic machine code derived from the
 * device key, which nothing here accepts back.
 */
#include "navchart.h"

NCF(jboolean, NativeMethods, CheckPNumberSerialID)(JNIEnv *env, jobject thiz, jstring s)
{ (void)env; (void)thiz; (void)s; return JNI_FALSE; }

NCF(void, NativeMethods, SetPNumberString)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK(); snprintf(g.pnumber, sizeof g.pnumber, "%s", t); UNLOCK();
    free(t);
}

NCF(jstring, NativeMethods, GetPNumberString)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char b[64];
    LOCK(); snprintf(b, sizeof b, "%s", g.pnumber); UNLOCK();
    return nc_str(env, b);
}

NCF(jstring, NativeMethods, GetPNumberSerialID)(JNIEnv *env, jobject thiz)
{ (void)thiz; return nc_str(env, ""); }

/* true would mean "black-listed" (the Java then exits) */
NCF(jboolean, NativeMethods, SetPNumberCheckList)(JNIEnv *env, jobject thiz, jint n)
{ (void)env; (void)thiz; (void)n; return JNI_FALSE; }

NCF(jboolean, NativeMethods, SetRegisterCode)(JNIEnv *env, jobject thiz, jstring key, jlong a, jlong b, jlong c)
{ (void)env; (void)thiz; (void)key; (void)a; (void)b; (void)c; return JNI_FALSE; }

NCF(jboolean, NativeMethods, TestRegisterCode)(JNIEnv *env, jobject thiz, jstring key)
{ (void)env; (void)thiz; (void)key; return JNI_FALSE; }

NCF(jlongArray, NativeMethods, GetRegisterCode)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    jlong v[3] = {0, 0, 0};
    return nc_longs(env, v, 3);
}

/* two non-negative 40-bit values derived from the key (identification only) */
NCF(jlongArray, NativeMethods, GetMachineCode)(JNIEnv *env, jobject thiz, jstring key)
{
    (void)thiz;
    char *t = nc_cstr(env, key);
    unsigned long long h1 = 1469598103934665603ULL, h2 = 7809847782465536322ULL;
    for (const unsigned char *p = (const unsigned char *)t; *p; p++) {
        h1 = (h1 ^ *p) * 1099511628211ULL;
        h2 = (h2 ^ *p) * 1099511628211ULL + 0x9E3779B97F4A7C15ULL;
    }
    free(t);
    jlong v[2] = {(jlong)(h1 & 0xFFFFFFFFFFULL), (jlong)(h2 & 0xFFFFFFFFFFULL)};
    return nc_longs(env, v, 2);
}

NCF(jstring, NativeMethods, GetIMSIstring)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char b[128] = "";
    LOCK();
    /* the hardware string, if it is an IMSI-like run of digits */
    size_t n = strlen(g.hardValue);
    int digits = n >= 10 && n <= 20;
    for (size_t i = 0; digits && i < n; i++) if (g.hardValue[i] < '0' || g.hardValue[i] > '9') digits = 0;
    if (digits) snprintf(b, sizeof b, "%s", g.hardValue);
    UNLOCK();
    return nc_str(env, b);
}

NCF(jboolean, NativeMethods, GetRegisterCodeUpdateFlag)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int f = g.regUpdateFlag; UNLOCK(); return f ? JNI_TRUE : JNI_FALSE; }

NCF(void, NativeMethods, SetRegisterCodeUpdateFlag)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); g.regUpdateFlag = 1; UNLOCK(); }

NCF(jboolean, NativeMethods, CheckInBlackList)(JNIEnv *env, jobject thiz, jboolean reg)
{ (void)env; (void)thiz; (void)reg; return JNI_FALSE; }

NCF(jint, NativeMethods, CheckValidDays)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return -1; }

NCF(jlong, NativeMethods, GetValidTime)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return 0; }

NCF(void, NativeMethods, SetHardValueString)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK(); snprintf(g.hardValue, sizeof g.hardValue, "%s", t); UNLOCK();
    free(t);
}

NCF(jint, NativeMethods, GetRegisterOtherCode)(JNIEnv *env, jobject thiz, jstring s)
{ (void)env; (void)thiz; (void)s; return -1; }
