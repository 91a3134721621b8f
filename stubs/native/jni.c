/*
 * jni.c - stand-in for the vendor's native chart engine, written for this project.
 * JNI and text helpers shared by every part of the stand-in: array builders that never
 * return null, UTF-8 <-> UTF-16 string conversion (Chinese text, 4-byte sequences safe),
 * locale-independent number formatting.
 */
#include "navchart.h"
#include <stdarg.h>
#include <locale.h>
#include <sys/stat.h>
#include <errno.h>

jintArray nc_ints(JNIEnv *env, const int *v, int n)
{
    if (n < 0) n = 0;
    jintArray a = (*env)->NewIntArray(env, n);
    if (a && n > 0 && v) (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)v);
    return a;
}

jfloatArray nc_floats(JNIEnv *env, const float *v, int n)
{
    if (n < 0) n = 0;
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a && n > 0 && v) (*env)->SetFloatArrayRegion(env, a, 0, n, v);
    return a;
}

jlongArray nc_longs(JNIEnv *env, const jlong *v, int n)
{
    if (n < 0) n = 0;
    jlongArray a = (*env)->NewLongArray(env, n);
    if (a && n > 0 && v) (*env)->SetLongArrayRegion(env, a, 0, n, v);
    return a;
}

jbyteArray nc_bytes(JNIEnv *env, const signed char *v, int n)
{
    if (n < 0) n = 0;
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0 && v) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)v);
    return a;
}

/* UTF-8 -> UTF-16 then NewString, so 4-byte sequences and bad bytes never reach NewStringUTF. */
jstring nc_str(JNIEnv *env, const char *s)
{
    if (!s) s = "";
    size_t len = strlen(s);
    jchar *u = malloc((len * 2 + 2) * sizeof(jchar));
    if (!u) return (*env)->NewStringUTF(env, "");
    size_t i = 0, n = 0;
    const unsigned char *p = (const unsigned char *)s;
    while (i < len) {
        unsigned c = p[i];
        unsigned cp; int k;
        if (c < 0x80) { cp = c; k = 0; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; k = 1; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; k = 2; }
        else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; k = 3; }
        else { u[n++] = 0xFFFD; i++; continue; }
        if (i + k >= len) { u[n++] = 0xFFFD; break; }
        int bad = 0;
        for (int j = 1; j <= k; j++) {
            if ((p[i + j] & 0xC0) != 0x80) { bad = 1; break; }
            cp = (cp << 6) | (p[i + j] & 0x3F);
        }
        if (bad) { u[n++] = 0xFFFD; i++; continue; }
        i += k + 1;
        if (cp >= 0x10000) {
            cp -= 0x10000;
            u[n++] = (jchar)(0xD800 + (cp >> 10));
            u[n++] = (jchar)(0xDC00 + (cp & 0x3FF));
        } else u[n++] = (jchar)cp;
    }
    jstring r = (*env)->NewString(env, u, (jsize)n);
    free(u);
    return r;
}

char *nc_cstr(JNIEnv *env, jstring s)
{
    if (!s) return nc_strdup("");
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    char *out = malloc((size_t)n * 4 + 1);
    if (!out) { if (u) (*env)->ReleaseStringChars(env, s, u); return nc_strdup(""); }
    size_t o = 0;
    for (jsize i = 0; u && i < n; i++) {
        unsigned cp = u[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        }
        if (cp < 0x80) out[o++] = (char)cp;
        else if (cp < 0x800) { out[o++] = (char)(0xC0 | (cp >> 6)); out[o++] = (char)(0x80 | (cp & 0x3F)); }
        else if (cp < 0x10000) {
            out[o++] = (char)(0xE0 | (cp >> 12)); out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F));
            out[o++] = (char)(0x80 | (cp & 0x3F));
        } else {
            out[o++] = (char)(0xF0 | (cp >> 18)); out[o++] = (char)(0x80 | ((cp >> 12) & 0x3F));
            out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F)); out[o++] = (char)(0x80 | (cp & 0x3F));
        }
    }
    out[o] = 0;
    if (u) (*env)->ReleaseStringChars(env, s, u);
    return out;
}

void ib_push(IntBuf *b, int x)
{
    if (b->n >= b->cap) {
        int nc = b->cap ? b->cap * 2 : 64;
        int *nv = realloc(b->v, (size_t)nc * sizeof(int));
        if (!nv) return;
        b->v = nv; b->cap = nc;
    }
    b->v[b->n++] = x;
}

void ib_push2(IntBuf *b, int x, int y) { ib_push(b, x); ib_push(b, y); }

jintArray ib_take(JNIEnv *env, IntBuf *b)
{
    jintArray a = nc_ints(env, b->v, b->n);
    free(b->v);
    b->v = NULL; b->n = b->cap = 0;
    return a;
}

/* printf whose decimal separator is always '.', whatever the process locale says. */
void nc_fmt_c(char *buf, size_t n, const char *fmt, ...)
{
    static locale_t cloc;
    if (!cloc) cloc = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0);
    locale_t old = cloc ? uselocale(cloc) : (locale_t)0;
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, n, fmt, ap);
    va_end(ap);
    if (cloc) uselocale(old);
}

double nc_atof(const char *s)
{
    char tmp[64];
    size_t i = 0;
    if (!s) return 0;
    while (*s == ' ' || *s == '\t') s++;
    for (; s[i] && i < sizeof(tmp) - 1; i++) tmp[i] = (s[i] == ',') ? '.' : s[i];
    tmp[i] = 0;
    /* parse by hand so the C locale never matters */
    const char *p = tmp;
    int neg = 0;
    if (*p == '-') { neg = 1; p++; } else if (*p == '+') p++;
    double v = 0, f = 0.1;
    while (*p >= '0' && *p <= '9') v = v * 10 + (*p++ - '0');
    if (*p == '.') { p++; while (*p >= '0' && *p <= '9') { v += (*p++ - '0') * f; f *= 0.1; } }
    if (*p == 'e' || *p == 'E') {
        int en = 0, es = 1; p++;
        if (*p == '-') { es = -1; p++; } else if (*p == '+') p++;
        while (*p >= '0' && *p <= '9') en = en * 10 + (*p++ - '0');
        v *= pow(10.0, es * en);
    }
    return neg ? -v : v;
}

char *nc_strdup(const char *s)
{
    if (!s) s = "";
    size_t n = strlen(s);
    char *d = malloc(n + 1);
    if (d) memcpy(d, s, n + 1);
    return d;
}

int nc_mkdirs(const char *path)
{
    char tmp[1024];
    snprintf(tmp, sizeof(tmp), "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(tmp, 0777); *p = '/'; }
    }
    if (mkdir(tmp, 0777) != 0 && errno != EEXIST) return -1;
    return 0;
}
