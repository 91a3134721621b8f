/*
 * feeds.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Text feeds and target lists:
 *  - external GPS, NMEA 0183 ($--RMC position, $--GGA accuracy, $--GSV satellites; "*hh"
 *    checksum required unless SetTestFlag2ExGps(true)); AppendGpsText returns -1 error,
 *    0 accepted, 1 new position (RMC with status A), 2 satellite group complete;
 *  - AIS (!AIVDM targets, !AIVDO own ship; multi-part messages; types 1/2/3, 5, 18, 19, 24);
 *    AppendAisText returns -1 error, 2 waiting for more parts, 0 nothing to show,
 *    3 target set changed, 4 static data only, 10 own-ship report stored;
 *    targets time out after 6 min (class A) / 9 min (class B);
 *  - ARPA ($RATTM relative to the own ship, $RATLL absolute); AppendArpaText returns -1 error,
 *    0 unchanged, 1 changed; targets time out after 2 min;
 *  - alarm ships from the server (AppendAlarmShip, keyed by IMSI; the Java ages them out);
 *  - the net-ship vector helper.
 * The own ship is never set here: the Java feeds fixes back through AppendShipPos.
 */
#include "navchart.h"

/* ------------------------------------------------------------------ NMEA helpers */

/* Splits a sentence in place: checks "*hh", fills fields (field[0] = "$GPRMC"), returns count
 * or -1 on a checksum/format error. */
static int nmea_split(char *s, char **f, int maxf, int need_ck)
{
    size_t L = strlen(s);
    while (L && (s[L - 1] == '\r' || s[L - 1] == '\n' || s[L - 1] == ' ' || s[L - 1] == '\t')) s[--L] = 0;
    char *st = s;
    while (*st == ' ' || *st == '\t') st++;
    if (*st != '$' && *st != '!') return -1;
    char *star = strrchr(st, '*');
    if (star) {
        unsigned ck = 0;
        for (char *p = st + 1; p < star; p++) ck ^= (unsigned char)*p;
        char *end;
        unsigned long want = strtoul(star + 1, &end, 16);
        if (end == star + 1 || (end - star - 1) != 2 || want != ck) return -1;
        *star = 0;
    } else if (need_ck) return -1;
    int n = 0;
    f[n++] = st;
    for (char *p = st; *p && n < maxf; p++) if (*p == ',') { *p = 0; f[n++] = p + 1; }
    return n;
}

static double nmea_coord(const char *v, const char *h)
{
    if (!v || !*v) return NAN;
    double x = nc_atof(v);
    int deg = (int)(x / 100);
    double r = deg + (x - deg * 100) / 60.0;
    if (h && (*h == 'S' || *h == 'W')) r = -r;
    return r;
}

/* ------------------------------------------------------------------ external GPS */

static struct {
    int valid, no, time;
    double lat, lon;
    float sog, cog, hdop;
} gps;
static int gsv_tmp[4 * 64], gsv_ntmp;
static int gsv_sat[4 * 64], gsv_nsat;

NCF(void, ExGpsLocalShip, SetTestFlag2ExGps)(JNIEnv *env, jobject thiz, jboolean b)
{ (void)env; (void)thiz; LOCK(); g.testGps = b ? 1 : 0; UNLOCK(); }

static int gps_sentence(char *line)
{
    char *f[40];
    int n = nmea_split(line, f, 40, !g.testGps);
    if (n < 1 || strlen(f[0]) < 6) return -1;
    const char *type = f[0] + 3;
    if (!strcmp(type, "RMC")) {
        if (n < 10) return -1;
        if (f[2][0] != 'A') return 0;
        double lat = nmea_coord(f[3], f[4]), lon = nmea_coord(f[5], f[6]);
        if (!isfinite(lat) || !isfinite(lon) || fabs(lat) > 90 || fabs(lon) > 180) return -1;
        const char *t = f[1], *d = f[9];
        struct tm tm;
        memset(&tm, 0, sizeof tm);
        if (strlen(t) >= 6 && strlen(d) >= 6) {
            tm.tm_hour = (t[0] - '0') * 10 + (t[1] - '0');
            tm.tm_min = (t[2] - '0') * 10 + (t[3] - '0');
            tm.tm_sec = (t[4] - '0') * 10 + (t[5] - '0');
            tm.tm_mday = (d[0] - '0') * 10 + (d[1] - '0');
            tm.tm_mon = (d[2] - '0') * 10 + (d[3] - '0') - 1;
            int yy = (d[4] - '0') * 10 + (d[5] - '0');
            tm.tm_year = (yy < 80 ? 2000 + yy : 1900 + yy) - 1900;
            gps.time = (int)timegm(&tm);
        } else gps.time = (int)time(NULL);
        gps.lat = lat; gps.lon = lon;
        gps.sog = f[7][0] ? (float)nc_atof(f[7]) : 0;
        gps.cog = f[8][0] ? (float)nc_norm360(nc_atof(f[8])) : 0;
        gps.valid = 1;
        gps.no++;
        return 1;
    }
    if (!strcmp(type, "GGA")) {
        if (n > 8 && f[8][0]) gps.hdop = (float)nc_atof(f[8]);
        return 0;
    }
    if (!strcmp(type, "GSV")) {
        if (n < 4) return -1;
        int total = atoi(f[1]), num = atoi(f[2]);
        if (total < 1 || num < 1 || num > total) return -1;
        if (num == 1) gsv_ntmp = 0;
        for (int k = 4; k < n; k += 4) {
            if (!f[k][0]) continue;
            if (gsv_ntmp >= 64) break;
            int *s = &gsv_tmp[gsv_ntmp * 4];
            s[0] = atoi(f[k]);
            s[1] = k + 1 < n ? atoi(f[k + 1]) : 0;
            s[2] = k + 2 < n ? atoi(f[k + 2]) : 0;
            s[3] = k + 3 < n ? atoi(f[k + 3]) : 0;
            gsv_ntmp++;
        }
        if (num == total) {
            memcpy(gsv_sat, gsv_tmp, sizeof(int) * 4 * (size_t)gsv_ntmp);
            gsv_nsat = gsv_ntmp;
            return 2;
        }
        return 0;
    }
    return 0;
}

NCF(jint, ExGpsLocalShip, AppendGpsText)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK();
    int r = gps_sentence(t);
    UNLOCK();
    free(t);
    return r;
}

NCF(jstring, ExGpsLocalShip, GetCurShipposition)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char buf[200] = "";
    LOCK();
    if (gps.valid)
        nc_fmt_c(buf, sizeof buf, "%d,%d,%.1f,%.6f,%.6f,%.1f,%.1f", gps.no, gps.time, gps.hdop, gps.lat, gps.lon, gps.sog, gps.cog);
    UNLOCK();
    return nc_str(env, buf);
}

NCF(jintArray, ExGpsLocalShip, GetCurGpsStatus)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK();
    jintArray a = nc_ints(env, gsv_sat, gsv_nsat * 4);
    UNLOCK();
    return a;
}

/* ------------------------------------------------------------------ AIS */

typedef struct {
    int mmsi, time, classB, haspos;
    double lat, lon;
    float sog, cog;
    int heading;
    char name[64];
    int type;
} AisTarget;

static AisTarget *ais;
static int nais, capais;
static struct { int time; double lat, lon; float sog, cog; int heading; } ais_own;
static struct { int count, next; char chan; char buf[512]; } frag[10];

static int ais_find(int mmsi)
{
    for (int i = 0; i < nais; i++) if (ais[i].mmsi == mmsi) return i;
    return -1;
}

static AisTarget *ais_get(int mmsi, int *isnew)
{
    int i = ais_find(mmsi);
    *isnew = 0;
    if (i >= 0) return &ais[i];
    if (nais >= capais) {
        int nc = capais ? capais * 2 : 32;
        AisTarget *t = realloc(ais, (size_t)nc * sizeof *t);
        if (!t) return NULL;
        ais = t; capais = nc;
    }
    AisTarget *a = &ais[nais++];
    memset(a, 0, sizeof *a);
    a->mmsi = mmsi;
    a->heading = 511;
    a->type = 0;
    *isnew = 1;
    return a;
}

/* 6-bit payload -> bit array */
static int ais_bits(const char *p, unsigned char *bits, int maxbits)
{
    int n = 0;
    for (; *p; p++) {
        int v = *p - 48;
        if (v > 40) v -= 8;
        if (v < 0 || v > 63) return -1;
        for (int b = 5; b >= 0 && n < maxbits; b--) bits[n++] = (v >> b) & 1;
    }
    return n;
}

static unsigned ais_u(const unsigned char *b, int nb, int start, int len)
{
    unsigned v = 0;
    for (int i = 0; i < len; i++) v = (v << 1) | (start + i < nb ? b[start + i] : 0);
    return v;
}

static int ais_s(const unsigned char *b, int nb, int start, int len)
{
    unsigned v = ais_u(b, nb, start, len);
    if (v & (1u << (len - 1))) return (int)(v | (~0u << len));
    return (int)v;
}

static void ais_text(const unsigned char *b, int nb, int start, int nchar, char *out, size_t n)
{
    size_t k = 0;
    for (int i = 0; i < nchar && k + 1 < n; i++) {
        int c = (int)ais_u(b, nb, start + 6 * i, 6);
        if (start + 6 * i + 6 > nb) break;
        char ch = (char)(c < 32 ? c + 64 : c);
        if (ch == '@') break;
        if (ch == ',') ch = ' ';
        out[k++] = ch;
    }
    while (k > 0 && out[k - 1] == ' ') k--;
    out[k] = 0;
}

/* position fields; returns 1 when the position is available */
static int ais_pos(const unsigned char *b, int nb, int sog_at, int lon_at, int lat_at, int cog_at, int hdg_at,
                   double *lat, double *lon, float *sog, float *cog, int *hdg)
{
    unsigned s = ais_u(b, nb, sog_at, 10);
    int lo = ais_s(b, nb, lon_at, 28), la = ais_s(b, nb, lat_at, 27);
    unsigned c = ais_u(b, nb, cog_at, 12), h = ais_u(b, nb, hdg_at, 9);
    *sog = s >= 1023 ? 0 : s / 10.0f;
    *cog = c >= 3600 ? 0 : c / 10.0f;
    *hdg = h >= 360 ? 511 : (int)h;
    *lon = lo / 600000.0;
    *lat = la / 600000.0;
    return fabs(*lon) <= 180 && fabs(*lat) <= 90;
}

static int ais_message(const char *payload, int own)
{
    unsigned char bits[1100];
    int nb = ais_bits(payload, bits, (int)sizeof bits);
    if (nb < 38) return -1;
    int type = (int)ais_u(bits, nb, 0, 6);
    int mmsi = (int)ais_u(bits, nb, 8, 30);
    int now = (int)time(NULL);
    double lat, lon;
    float sog, cog;
    int hdg, ok;
    if (type >= 1 && type <= 3) {
        if (nb < 137) return -1;
        ok = ais_pos(bits, nb, 50, 61, 89, 116, 128, &lat, &lon, &sog, &cog, &hdg);
    } else if (type == 18 || type == 19) {
        if (nb < 133) return -1;
        ok = ais_pos(bits, nb, 46, 57, 85, 112, 124, &lat, &lon, &sog, &cog, &hdg);
    } else if (type == 5 || type == 24) {
        if (own) return 0;
        int isnew;
        AisTarget *a = ais_get(mmsi, &isnew);
        if (!a) return 0;
        if (type == 5 && nb >= 240) {
            ais_text(bits, nb, 112, 20, a->name, sizeof a->name);
            a->type = (int)ais_u(bits, nb, 232, 8);
        } else if (type == 24) {
            int part = (int)ais_u(bits, nb, 38, 2);
            if (part == 0 && nb >= 160) ais_text(bits, nb, 40, 20, a->name, sizeof a->name);
            else if (part == 1 && nb >= 48) a->type = (int)ais_u(bits, nb, 40, 8);
            a->classB = 1;
        }
        if (isnew) a->time = now;
        return 4;
    } else return 0;
    if (!ok) return 0;
    if (own) {
        ais_own.time = now; ais_own.lat = lat; ais_own.lon = lon;
        ais_own.sog = sog; ais_own.cog = cog; ais_own.heading = hdg;
        return 10;
    }
    int isnew;
    AisTarget *a = ais_get(mmsi, &isnew);
    if (!a) return 0;
    a->time = now;
    a->haspos = 1;
    a->lat = lat; a->lon = lon; a->sog = sog; a->cog = cog; a->heading = hdg;
    a->classB = type >= 18;
    if (type == 19 && nb >= 271) {
        ais_text(bits, nb, 143, 20, a->name, sizeof a->name);
        a->type = (int)ais_u(bits, nb, 263, 8);
    }
    return 3;
}

static int ais_sentence(char *line)
{
    char *f[12];
    int n = nmea_split(line, f, 12, 1);
    if (n < 7) return -1;
    int own;
    if (!strcmp(f[0] + 3, "VDM")) own = 0;
    else if (!strcmp(f[0] + 3, "VDO")) own = 1;
    else return -1;
    int count = atoi(f[1]), num = atoi(f[2]);
    if (count < 1 || count > 9 || num < 1 || num > count) return -1;
    if (count == 1) return ais_message(f[5], own);
    int seq = f[3][0] >= '0' && f[3][0] <= '9' ? f[3][0] - '0' : 0;
    if (num == 1) {
        frag[seq].count = count;
        frag[seq].next = 2;
        frag[seq].chan = f[4][0];
        snprintf(frag[seq].buf, sizeof frag[seq].buf, "%s", f[5]);
        return 2;
    }
    if (frag[seq].count != count || frag[seq].next != num) { frag[seq].count = 0; return 2; }
    size_t L = strlen(frag[seq].buf);
    snprintf(frag[seq].buf + L, sizeof frag[seq].buf - L, "%s", f[5]);
    frag[seq].next++;
    if (num < count) return 2;
    frag[seq].count = 0;
    return ais_message(frag[seq].buf, own);
}

NCF(jint, AisShip, AppendAisText)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK();
    int r = ais_sentence(t);
    UNLOCK();
    free(t);
    return r;
}

NCF(jint, AisShip, GetLocalShipTime)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int t = ais_own.time; UNLOCK(); return t; }

NCF(jfloatArray, AisShip, GetLocalShipPosition)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    float v[6] = {-1, 511, 0, 0, 0, 0};
    LOCK();
    if (ais_own.time > 0) {
        v[0] = 1; v[1] = (float)ais_own.heading; v[2] = (float)ais_own.lat; v[3] = (float)ais_own.lon;
        v[4] = ais_own.sog; v[5] = ais_own.cog;
    }
    UNLOCK();
    return nc_floats(env, v, 6);
}

NCF(jboolean, AisShip, CheckAisShipTimeOut)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    int now = (int)time(NULL), k = 0, changed = 0;
    for (int i = 0; i < nais; i++) {
        int limit = ais[i].classB ? 540 : 360;
        if (now - ais[i].time > limit) { changed = 1; continue; }
        ais[k++] = ais[i];
    }
    nais = k;
    UNLOCK();
    return changed ? JNI_TRUE : JNI_FALSE;
}

/* [index, 0, x, y, cog (screen), course line px, heading (screen) or 511, heading line px] */
NCF(jintArray, AisShip, GetAisShipPointList)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    IntBuf b = {0};
    LOCK(); nc_ensure_init();
    for (int i = 0; i < nais; i++) {
        AisTarget *a = &ais[i];
        if (!a->haspos) continue;
        double x, y, la, lo, ex, ey;
        proj_geo2pt(a->lat, a->lon, &x, &y);
        if (x < -g.W || x > 2.0 * g.W || y < -g.H || y > 2.0 * g.H) continue;
        ship_vector_end(a->lat, a->lon, a->sog, a->cog, &la, &lo);
        proj_geo2pt(la, lo, &ex, &ey);
        int len = nc_ir(sqrt((ex - x) * (ex - x) + (ey - y) * (ey - y)));
        ib_push(&b, i); ib_push(&b, 0);
        ib_push2(&b, nc_ir(x), nc_ir(y));
        ib_push(&b, nc_ir(nc_norm360(a->cog - g.theta)) % 360);
        ib_push(&b, len);
        ib_push(&b, a->heading == 511 ? 511 : nc_ir(nc_norm360(a->heading - g.theta)) % 360);
        ib_push(&b, nc_ir(20 * g.density));
    }
    UNLOCK();
    return ib_take(env, &b);
}

NCF(jint, AisShip, CheckInAisShipList)(JNIEnv *env, jobject thiz, jint mx, jint my, jfloat r)
{
    (void)env; (void)thiz;
    int hit = -1;
    LOCK(); nc_ensure_init();
    for (int i = 0; i < nais && hit < 0; i++) {
        if (!ais[i].haspos) continue;
        double x, y;
        proj_geo2pt(ais[i].lat, ais[i].lon, &x, &y);
        if ((x - mx) * (x - mx) + (y - my) * (y - my) <= (double)r * r) hit = i;
    }
    UNLOCK();
    return hit;
}

static const char *ais_type_text(int t)
{
    if (t <= 0) return "-";
    if (t == 30) return "渔船";
    if (t == 31 || t == 32 || t == 52) return "拖轮";
    if (t == 33) return "疏浚船";
    if (t == 35) return "军船";
    if (t == 36) return "帆船";
    if (t == 37) return "游艇";
    if (t >= 40 && t <= 49) return "高速船";
    if (t == 50) return "引航船";
    if (t == 51) return "搜救船";
    if (t == 53) return "港作船";
    if (t == 55) return "执法船";
    if (t >= 60 && t <= 69) return "客船";
    if (t >= 70 && t <= 79) return "货船";
    if (t >= 80 && t <= 89) return "油船";
    return "其他";
}

/* "MMSI,time,lat,lon,sog,cog,heading,name,type," */
NCF(jstring, AisShip, GetAisShipStringfromList)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char buf[300] = "";
    LOCK();
    if (i >= 0 && i < nais) {
        AisTarget *a = &ais[i];
        nc_fmt_c(buf, sizeof buf, "%d,%d,%.6f,%.6f,%.1f,%.1f,%d,%s,%s,", a->mmsi, a->time, a->lat, a->lon,
                 a->sog, a->cog, a->heading, a->name, ais_type_text(a->type));
    }
    UNLOCK();
    return nc_str(env, buf);
}

/* ------------------------------------------------------------------ ARPA */

typedef struct {
    int no, time, haspos;
    double lat, lon;
    float speed, course, dcpa, tcpa;
} ArpaTarget;

static ArpaTarget *arpa;
static int narpa, caparpa;

static ArpaTarget *arpa_get(int no, int create)
{
    for (int i = 0; i < narpa; i++) if (arpa[i].no == no) return &arpa[i];
    if (!create) return NULL;
    if (narpa >= caparpa) {
        int nc = caparpa ? caparpa * 2 : 16;
        ArpaTarget *t = realloc(arpa, (size_t)nc * sizeof *t);
        if (!t) return NULL;
        arpa = t; caparpa = nc;
    }
    ArpaTarget *a = &arpa[narpa++];
    memset(a, 0, sizeof *a);
    a->no = no;
    return a;
}

static void arpa_remove(int no)
{
    for (int i = 0; i < narpa; i++)
        if (arpa[i].no == no) { memmove(arpa + i, arpa + i + 1, (size_t)(narpa - i - 1) * sizeof *arpa); narpa--; return; }
}

static int arpa_sentence(char *line)
{
    char *f[20];
    int n = nmea_split(line, f, 20, 1);
    if (n < 2 || strlen(f[0]) < 6) return -1;
    const char *type = f[0] + 3;
    int now = (int)time(NULL);
    if (!strcmp(type, "TTM")) {
        if (n < 11) return -1;
        int no = atoi(f[1]);
        if (n > 12 && f[12][0] == 'L') { int had = arpa_get(no, 0) != NULL; arpa_remove(no); return had; }
        double unit = 1.0;                       /* N = nautical miles / knots */
        if (f[10][0] == 'K') unit = 1000.0 / NM;
        else if (f[10][0] == 'S') unit = 1609.344 / NM;
        double dist = nc_atof(f[2]) * unit, brg = nc_atof(f[3]);
        double spd = nc_atof(f[5]) * unit, crs = nc_atof(f[6]);
        double ownDir = (g_own.heading >= 0 && g_own.heading < 360) ? g_own.heading : g_own.cog;
        if (f[4][0] == 'R') brg += ownDir;
        if (f[7][0] == 'R') crs += ownDir;
        ArpaTarget *a = arpa_get(no, 1);
        if (!a) return 0;
        int changed = 1;
        a->time = now;
        a->speed = (float)spd;
        a->course = (float)nc_norm360(crs);
        a->dcpa = (float)(nc_atof(f[8]) * unit);
        a->tcpa = (float)nc_atof(f[9]);
        if (g_own.valid) {
            double la, lo;
            geo_dest(g_own.lat, g_own.lon, dist * NM, nc_norm360(brg), &la, &lo);
            a->lat = la; a->lon = lo; a->haspos = 1;
        }
        return changed;
    }
    if (!strcmp(type, "TLL")) {
        if (n < 6) return -1;
        int no = atoi(f[1]);
        if (n > 9 && f[9][0] == 'L') { int had = arpa_get(no, 0) != NULL; arpa_remove(no); return had; }
        double la = nmea_coord(f[2], f[3]), lo = nmea_coord(f[4], f[5]);
        if (!isfinite(la) || !isfinite(lo) || fabs(la) > 90 || fabs(lo) > 180) return -1;
        ArpaTarget *a = arpa_get(no, 1);
        if (!a) return 0;
        a->time = now; a->lat = la; a->lon = lo; a->haspos = 1;
        return 1;
    }
    return 0;
}

NCF(jint, ArpaShip, AppendArpaText)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK();
    int r = arpa_sentence(t);
    UNLOCK();
    free(t);
    return r;
}

NCF(jboolean, ArpaShip, CheckArpaShipTimeOut)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    int now = (int)time(NULL), k = 0, changed = 0;
    for (int i = 0; i < narpa; i++) {
        if (now - arpa[i].time > 120) { changed = 1; continue; }
        arpa[k++] = arpa[i];
    }
    narpa = k;
    UNLOCK();
    return changed ? JNI_TRUE : JNI_FALSE;
}

/* [targetNo, 0, x, y, vecEndX, vecEndY] */
NCF(jintArray, ArpaShip, GetArpaShipPointList)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    IntBuf b = {0};
    LOCK(); nc_ensure_init();
    for (int i = 0; i < narpa; i++) {
        ArpaTarget *a = &arpa[i];
        if (!a->haspos) continue;
        double la, lo;
        int x, y, ex, ey;
        ship_vector_end(a->lat, a->lon, a->speed, a->course, &la, &lo);
        proj_geo2pti(a->lat, a->lon, &x, &y);
        proj_geo2pti(la, lo, &ex, &ey);
        ib_push(&b, a->no); ib_push(&b, 0);
        ib_push2(&b, x, y);
        ib_push2(&b, ex, ey);
    }
    UNLOCK();
    return ib_take(env, &b);
}

NCF(jint, ArpaShip, CheckInArpaShipList)(JNIEnv *env, jobject thiz, jint mx, jint my, jfloat r)
{
    (void)env; (void)thiz;
    int hit = -1;
    LOCK(); nc_ensure_init();
    for (int i = 0; i < narpa && hit < 0; i++) {
        if (!arpa[i].haspos) continue;
        double x, y;
        proj_geo2pt(arpa[i].lat, arpa[i].lon, &x, &y);
        if ((x - mx) * (x - mx) + (y - my) * (y - my) <= (double)r * r) hit = i;
    }
    UNLOCK();
    return hit;
}

/* "targetNo,time,lat,lon,speed,course,DCPA,TCPA," */
NCF(jstring, ArpaShip, GetArpaShipStringfromList)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char buf[200] = "";
    LOCK();
    if (i >= 0 && i < narpa) {
        ArpaTarget *a = &arpa[i];
        nc_fmt_c(buf, sizeof buf, "%d,%d,%.6f,%.6f,%.1f,%.1f,%.2f,%.1f,", a->no, a->time, a->lat, a->lon,
                 a->speed, a->course, a->dcpa, a->tcpa);
    }
    UNLOCK();
    return nc_str(env, buf);
}

/* ------------------------------------------------------------------ alarm ships */

typedef struct {
    char imsi[64], call[128];
    int type, time;
    double lat, lon;
    float course, speed;
} AlarmShipRec;

static AlarmShipRec *alarm;
static int nalarm, capalarm;

static int alarm_find(const char *imsi)
{
    for (int i = 0; i < nalarm; i++) if (!strcmp(alarm[i].imsi, imsi)) return i;
    return -1;
}

/* AppendAlarmShip(callNo, IMSI, type, time, lat, lon, course, speed) - the caller's order. */
NCF(void, AlarmShip, AppendAlarmShip)(JNIEnv *env, jobject thiz, jstring call, jstring imsi, jint type, jint t,
                                      jfloat lat, jfloat lon, jfloat course, jfloat speed)
{
    (void)thiz;
    char *c = nc_cstr(env, call), *m = nc_cstr(env, imsi);
    LOCK();
    int i = alarm_find(m);
    if (i < 0 && nalarm >= capalarm) {
        int nc = capalarm ? capalarm * 2 : 16;
        AlarmShipRec *r = realloc(alarm, (size_t)nc * sizeof *r);
        if (r) { alarm = r; capalarm = nc; }
    }
    if (i < 0 && nalarm < capalarm) i = nalarm++;
    if (i >= 0) {
        AlarmShipRec *a = &alarm[i];
        snprintf(a->imsi, sizeof a->imsi, "%s", m);
        snprintf(a->call, sizeof a->call, "%s", c);
        a->type = type; a->time = t;
        a->lat = isfinite(lat) ? lat : 0; a->lon = isfinite(lon) ? lon : 0;
        a->course = isfinite(course) ? (float)nc_norm360(course) : 0;
        a->speed = isfinite(speed) ? speed : 0;
    }
    UNLOCK();
    free(c); free(m);
}

NCF(void, AlarmShip, RemoveAllAlarmShip)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nalarm = 0; UNLOCK(); }

NCF(jint, AlarmShip, GetAlarmShipListCount)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int n = nalarm; UNLOCK(); return n; }

NCF(jstring, AlarmShip, GetAlarmShipIMSIfromList)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char b[64] = "";
    LOCK();
    if (i >= 0 && i < nalarm) snprintf(b, sizeof b, "%s", alarm[i].imsi);
    UNLOCK();
    return nc_str(env, b);
}

NCF(jstring, AlarmShip, GetAlarmShipCallNumberfromList)(JNIEnv *env, jobject thiz, jstring imsi)
{
    (void)thiz;
    char *m = nc_cstr(env, imsi);
    char b[128] = "";
    LOCK();
    int i = alarm_find(m);
    if (i >= 0) snprintf(b, sizeof b, "%s", alarm[i].call);
    UNLOCK();
    free(m);
    return nc_str(env, b);
}

NCF(void, AlarmShip, RemoveAlarmShipByIMSI)(JNIEnv *env, jobject thiz, jstring imsi)
{
    (void)thiz;
    char *m = nc_cstr(env, imsi);
    LOCK();
    int i = alarm_find(m);
    if (i >= 0) { memmove(alarm + i, alarm + i + 1, (size_t)(nalarm - i - 1) * sizeof *alarm); nalarm--; }
    UNLOCK();
    free(m);
}

NCF(jfloatArray, AlarmShip, GetAlarmShipLatLongitude)(JNIEnv *env, jobject thiz, jstring imsi)
{
    (void)thiz;
    char *m = nc_cstr(env, imsi);
    float v[5] = {-1, 0, 0, 0, 0};
    LOCK();
    int i = alarm_find(m);
    if (i >= 0) { v[0] = 1; v[1] = (float)alarm[i].lat; v[2] = (float)alarm[i].lon; v[3] = alarm[i].speed; v[4] = alarm[i].course; }
    UNLOCK();
    free(m);
    return nc_floats(env, v, 5);
}

NCF(jintArray, AlarmShip, GetAlarmShipTypeTime)(JNIEnv *env, jobject thiz, jstring imsi)
{
    (void)thiz;
    char *m = nc_cstr(env, imsi);
    int v[3] = {-1, 0, 0};
    LOCK();
    int i = alarm_find(m);
    if (i >= 0) { v[0] = 1; v[1] = alarm[i].type; v[2] = alarm[i].time; }
    UNLOCK();
    free(m);
    return nc_ints(env, v, 3);
}

/* [type, time, x, y, vecEndX, vecEndY] */
NCF(jintArray, AlarmShip, GetAlarmShipPointList)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    IntBuf b = {0};
    LOCK(); nc_ensure_init();
    for (int i = 0; i < nalarm; i++) {
        AlarmShipRec *a = &alarm[i];
        double la, lo;
        int x, y, ex, ey;
        ship_vector_end(a->lat, a->lon, a->speed, a->course, &la, &lo);
        proj_geo2pti(a->lat, a->lon, &x, &y);
        proj_geo2pti(la, lo, &ex, &ey);
        ib_push(&b, a->type); ib_push(&b, a->time);
        ib_push2(&b, x, y);
        ib_push2(&b, ex, ey);
    }
    UNLOCK();
    return ib_take(env, &b);
}

/* ------------------------------------------------------------------ net ships */

NCF(jintArray, NetShip, GetNetShipVectortPoint)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon, jfloat speed, jfloat course)
{
    (void)thiz;
    if (!isfinite(lat) || !isfinite(lon) || !isfinite(speed) || !isfinite(course)) return nc_ints(env, NULL, 0);
    LOCK(); nc_ensure_init();
    double la, lo;
    int v[4];
    ship_vector_end(lat, lon, speed, course, &la, &lo);
    proj_geo2pti(lat, lon, &v[0], &v[1]);
    proj_geo2pti(la, lo, &v[2], &v[3]);
    UNLOCK();
    return nc_ints(env, v, 4);
}

NCF(void, NetShip, SetDrawLandPolyGonFlag)(JNIEnv *env, jobject thiz, jboolean b)
{ (void)env; (void)thiz; LOCK(); g.landPolyFlag = b ? 1 : 0; UNLOCK(); }

/* Speed/heading of the feed fix that AppendShipPos is being given back (the Java passes only
 * position, course and time): GPS (source 2) and AIS own ship (source 3). Returns 1 if known. */
int feeds_fix_info(int source, int t, float *sog, int *heading)
{
    if (source == 2 && gps.valid && gps.time == t) { *sog = gps.sog; *heading = 511; return 1; }
    if (source == 3 && ais_own.time > 0 && ais_own.time == t) { *sog = ais_own.sog; *heading = ais_own.heading; return 1; }
    return 0;
}
