/*
 * state.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * The shared state and its mutex, InitMapSat, the Mercator projection (screen <-> lat/lon from
 * the view centre, scale, screen size and rotation), the geodesy used everywhere (rhumb-line
 * distance/bearing/destination on a sphere, nautical miles), the position text
 * "DD-MM.mmmN DDD-MM.mmmE" and its parser, and the plain settings natives.
 *
 * Projection: spherical Mercator (R = 6378137 m). g.mpp = Mercator metres per screen pixel.
 * Rotation g.theta = the true direction drawn "up" (0 = north-up). Show mode 0 = north-up,
 * 1 = course-up (own COG), 2 = head-up (own heading, else COG).
 */
#include "navchart.h"
#include <sys/stat.h>

pthread_mutex_t nc_mutex = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
NcState g;

#define MERC_R 6378137.0
#define STD_SCALE 100000.0
#define MIN_SCALE 1000.0
#define MAX_SCALE 20000000.0
#define DEFAULT_LAT 38.0
#define DEFAULT_LON 121.0

static double px_metres(void) /* size of one screen pixel in metres (160 dpi * density) */
{
    double d = g.density > 0.1f ? g.density : 1.0;
    return 0.0254 / (160.0 * d);
}

static void defaults(void)
{
    g.lat0 = DEFAULT_LAT; g.lon0 = DEFAULT_LON;
    if (g.W <= 0) g.W = 480;
    if (g.H <= 0) g.H = 800;
    if (g.density <= 0) g.density = 1.0f;
    g.theta = 0;
    g.markZoom = g.alarmZoom = g.basicZoom = 1.0f;
    g.vectorMin = 6;
    g.shipLen = 0; g.shipWid = 0;       /* 0 = the plain own-ship symbol, not the real size */
    g.dayNight = 0; g.showMode = 0;
    memset(g.layers, 1, sizeof g.layers);
    g.showTrack = 1;
    proj_set_scale_denominator(STD_SCALE);
}

/* Called by every native that reads state: the Java may call some before InitMapSat. */
void nc_ensure_init(void)
{
    if (g.inited) return;
    g.inited = 1;
    defaults();
}

/* ------------------------------------------------------------------ projection */

static double merc_y(double lat)
{
    if (lat > 85) lat = 85;
    if (lat < -85) lat = -85;
    return MERC_R * log(tan(M_PI / 4 + DEG2RAD(lat) / 2));
}

static double wrap180(double d)
{
    if (!isfinite(d)) return 0;
    d = fmod(d + 180.0, 360.0);
    if (d < 0) d += 360.0;
    return d - 180.0;
}

double nc_norm360(double a)
{
    if (!isfinite(a)) return 0;
    a = fmod(a, 360.0);
    if (a < 0) a += 360.0;
    if (a >= 360.0) a = 0;
    return a;
}

void proj_geo2pt(double lat, double lon, double *x, double *y)
{
    nc_ensure_init();
    double e = MERC_R * DEG2RAD(wrap180(lon - g.lon0)) / g.mpp;   /* east, px */
    double n = (merc_y(lat) - merc_y(g.lat0)) / g.mpp;             /* north, px */
    double t = DEG2RAD(g.theta);
    double e2 = e * cos(t) - n * sin(t);
    double n2 = e * sin(t) + n * cos(t);
    *x = g.W / 2.0 + e2;
    *y = g.H / 2.0 - n2;
}

void proj_geo2pti(double lat, double lon, int *x, int *y)
{
    double fx, fy;
    proj_geo2pt(lat, lon, &fx, &fy);
    if (!isfinite(fx)) fx = 0;
    if (!isfinite(fy)) fy = 0;
    if (fx > 2e7) fx = 2e7;
    if (fx < -2e7) fx = -2e7;
    if (fy > 2e7) fy = 2e7;
    if (fy < -2e7) fy = -2e7;
    *x = nc_ir(fx);
    *y = nc_ir(fy);
}

void proj_pt2geo(double x, double y, double *lat, double *lon)
{
    nc_ensure_init();
    double e2 = x - g.W / 2.0, n2 = g.H / 2.0 - y;
    double t = DEG2RAD(g.theta);
    double e = e2 * cos(t) + n2 * sin(t);
    double n = -e2 * sin(t) + n2 * cos(t);
    *lon = wrap180(g.lon0 + RAD2DEG(e * g.mpp / MERC_R));
    double my = merc_y(g.lat0) + n * g.mpp;
    *lat = RAD2DEG(2 * atan(exp(my / MERC_R)) - M_PI / 2);
}

double proj_scale_denominator(void)
{
    return g.mpp * cos(DEG2RAD(g.lat0)) / px_metres();
}

void proj_set_scale_denominator(double d)
{
    if (d < MIN_SCALE) d = MIN_SCALE;
    if (d > MAX_SCALE) d = MAX_SCALE;
    double c = cos(DEG2RAD(g.lat0));
    if (c < 0.05) c = 0.05;
    g.mpp = d * px_metres() / c;
}

void proj_set_centre(double lat, double lon)
{
    if (lat > 84) lat = 84;
    if (lat < -84) lat = -84;
    double d = proj_scale_denominator();
    g.lat0 = lat;
    g.lon0 = wrap180(lon);
    proj_set_scale_denominator(d); /* keep the displayed scale when the latitude changes */
}

/* The chart rotation follows the own ship in show modes 1 (COG) and 2 (heading). */
void proj_update_theta(void)
{
    if (g.showMode == 0 || !g_own.valid) { g.theta = 0; return; }
    if (g.showMode == 2 && g_own.heading >= 0 && g_own.heading < 360) g.theta = g_own.heading;
    else g.theta = g_own.cog;
}

/* ------------------------------------------------------------------ geodesy (rhumb line) */

static double rhumb_q(double p1, double p2, double *dpsi)
{
    *dpsi = log(tan(M_PI / 4 + p2 / 2) / tan(M_PI / 4 + p1 / 2));
    return fabs(*dpsi) > 1e-12 ? (p2 - p1) / *dpsi : cos(p1);
}

double geo_dist_m(double lat1, double lon1, double lat2, double lon2)
{
    double p1 = DEG2RAD(lat1), p2 = DEG2RAD(lat2), dpsi;
    double dl = DEG2RAD(wrap180(lon2 - lon1));
    double q = rhumb_q(p1, p2, &dpsi);
    double dp = p2 - p1;
    return NC_R * sqrt(dp * dp + q * q * dl * dl);
}

double geo_bearing(double lat1, double lon1, double lat2, double lon2)
{
    double p1 = DEG2RAD(lat1), p2 = DEG2RAD(lat2), dpsi;
    double dl = DEG2RAD(wrap180(lon2 - lon1));
    rhumb_q(p1, p2, &dpsi);
    if (fabs(dl) < 1e-15 && fabs(dpsi) < 1e-15) return 0;
    return nc_norm360(RAD2DEG(atan2(dl, dpsi)));
}

void geo_dest(double lat, double lon, double dist_m, double brg_deg, double *lat2, double *lon2)
{
    double d = dist_m / NC_R, b = DEG2RAD(brg_deg);
    double p1 = DEG2RAD(lat), p2 = p1 + d * cos(b);
    if (p2 > M_PI / 2 * 0.999) p2 = M_PI / 2 * 0.999;
    if (p2 < -M_PI / 2 * 0.999) p2 = -M_PI / 2 * 0.999;
    double dpsi, q = rhumb_q(p1, p2, &dpsi);
    double dl = d * sin(b) / q;
    *lat2 = RAD2DEG(p2);
    *lon2 = wrap180(lon + RAD2DEG(dl));
}

/* ------------------------------------------------------------------ position text */

void geo_format_pos(char *buf, size_t n, double lat, double lon)
{
    double a = fabs(lat), o = fabs(lon);
    int ad = (int)a, od = (int)o;
    double am = (a - ad) * 60, om = (o - od) * 60;
    if (am >= 59.9995) { ad++; am = 0; }
    if (om >= 59.9995) { od++; om = 0; }
    nc_fmt_c(buf, n, "%02d-%06.3f%c %03d-%06.3f%c", ad, am, lat < 0 ? 'S' : 'N', od, om, lon < 0 ? 'W' : 'E');
}

/* One token: deg[-°:]min[.frac] or deg.frac, optional hemisphere letter before/after or a sign.
 * hemi gets 'N','S','E','W' or 0. Returns 0 on success. */
static int parse_token(const char *t, double *val, char *hemi)
{
    char s[64];
    size_t k = 0;
    int neg = 0;
    *hemi = 0;
    for (const char *p = t; *p && k < sizeof(s) - 1; p++) {
        char c = *p;
        if (c == 'n' || c == 's' || c == 'e' || c == 'w') c -= 32;
        if (c == 'N' || c == 'S' || c == 'E' || c == 'W') { if (*hemi) return -1; *hemi = c; continue; }
        s[k++] = c;
    }
    s[k] = 0;
    char *p = s;
    if (*p == '-') { neg = 1; p++; } else if (*p == '+') p++;
    /* split degrees / minutes at the first '-', ':' or the UTF-8 degree sign */
    char *sep = NULL;
    int seplen = 1;
    for (char *q = p; *q; q++) {
        if (*q == '-' || *q == ':' || *q == '\'') { sep = q; break; }
        if ((unsigned char)q[0] == 0xC2 && (unsigned char)q[1] == 0xB0) { sep = q; seplen = 2; break; }
    }
    double v;
    if (sep) {
        *sep = 0;
        char *m = sep + seplen;
        size_t ml = strlen(m);
        while (ml > 0 && (m[ml - 1] == '\'' || m[ml - 1] == '"')) m[--ml] = 0;
        if (!*p || !*m) return -1;
        for (char *q = p; *q; q++) if (*q < '0' || *q > '9') return -1;
        int dots = 0;
        for (char *q = m; *q; q++) {
            if (*q == '.' || *q == ',') dots++;
            else if (*q < '0' || *q > '9') return -1;
        }
        if (dots > 1) return -1;
        double deg = nc_atof(p), min = nc_atof(m);
        if (min < 0 || min >= 60) return -1;
        v = deg + min / 60.0;
    } else {
        if (!*p) return -1;
        int dots = 0;
        for (char *q = p; *q; q++) {
            if (*q == '.' || *q == ',') dots++;
            else if (*q < '0' || *q > '9') return -1;
        }
        if (dots > 1) return -1;
        v = nc_atof(p);
    }
    if (neg) v = -v;
    *val = v;
    return 0;
}

int geo_parse_pos(const char *s, double *lat, double *lon)
{
    char a[64], b[64];
    const char *p = s;
    int na = 0, nb = 0;
    if (!s) return -1;
    while (*p == ' ' || *p == '\t' || *p == ';' || *p == '\r' || *p == '\n') p++;
    while (*p && *p != ' ' && *p != '\t' && *p != ';' && na < 63) {
        /* a ',' between the tokens only if the first token already has its minutes' digits */
        if (*p == ',' && na > 0 && (p[1] == ' ' || p[1] == '\t')) break;
        a[na++] = *p++;
    }
    a[na] = 0;
    while (*p == ' ' || *p == '\t' || *p == ',' || *p == ';') p++;
    while (*p && *p != ' ' && *p != '\t' && *p != ';' && *p != '\r' && *p != '\n' && nb < 63) b[nb++] = *p++;
    b[nb] = 0;
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') p++;
    if (!na || !nb || *p) return -1;
    double va, vb;
    char ha, hb;
    if (parse_token(a, &va, &ha) || parse_token(b, &vb, &hb)) return -1;
    if (ha == 'S' || ha == 'W') va = -fabs(va);
    if (hb == 'S' || hb == 'W') vb = -fabs(vb);
    double la = va, lo = vb;
    if (ha == 'E' || ha == 'W' || hb == 'N' || hb == 'S') { la = vb; lo = va; }
    if (fabs(la) > 90 || fabs(lo) > 180) return -1;
    *lat = la; *lon = lo;
    return 0;
}

/* ------------------------------------------------------------------ InitMapSat and view natives */

/* InitMapSat(String workRoot, int screenW, int screenH, float density) - the caller's order. */
NCF(jint, ChartDraw, InitMapSat)(JNIEnv *env, jobject thiz, jstring root, jint w, jint h, jfloat density)
{
    (void)thiz;
    char *r = nc_cstr(env, root);
    LOCK();
    nc_ensure_init();
    size_t rl = strlen(r);
    while (rl > 1 && r[rl - 1] == '/') r[--rl] = 0;
    snprintf(g.root, sizeof g.root, "%s", r);
    snprintf(g.gis, sizeof g.gis, "%s/ChartGIS", g.root);
    if (w > 0) g.W = w;
    if (h > 0) g.H = h;
    if (density > 0.1f) g.density = density;
    proj_set_scale_denominator(STD_SCALE);
    char p[700];
    snprintf(p, sizeof p, "%s/Track", g.gis);
    nc_mkdirs(p);
    ship_init();
    track_init();
    marks_init();
    chart_init();
    extras_init();
    UNLOCK();
    free(r);
    return 1;
}

NCF(void, ChartDraw, SetScreenLandscape)(JNIEnv *env, jobject thiz, jint w, jint h)
{
    (void)env; (void)thiz;
    LOCK();
    nc_ensure_init();
    if (w > 0 && h > 0) { g.W = w; g.H = h; }
    UNLOCK();
}

NCF(void, ChartDraw, SetChartStandScale)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    nc_ensure_init();
    proj_set_scale_denominator(STD_SCALE);
    UNLOCK();
}

static jint move_centre(jfloat lat, jfloat lon)
{
    LOCK();
    nc_ensure_init();
    if (isfinite(lat) && isfinite(lon) && fabsf(lat) <= 90 && fabsf(lon) <= 360) proj_set_centre(lat, lon);
    UNLOCK();
    return 0;
}

NCF(jint, ChartDraw, MoveChartCenter)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon)
{ (void)env; (void)thiz; return move_centre(lat, lon); }

NCF(jint, MarkFlag, MoveChartCenter)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon)
{ (void)env; (void)thiz; return move_centre(lat, lon); }

/* MoveChart(dx,dy): the content moves by (+dx,+dy). */
NCF(jint, NativeMethods, MoveChart)(JNIEnv *env, jobject thiz, jint dx, jint dy)
{
    (void)env; (void)thiz;
    LOCK();
    nc_ensure_init();
    double lat, lon;
    proj_pt2geo(g.W / 2.0 - dx, g.H / 2.0 - dy, &lat, &lon);
    proj_set_centre(lat, lon);
    UNLOCK();
    return 0;
}

/* ZoomChartMap(factor, fx, fy): factor > 1 zooms in; the point under (fx,fy) stays there. */
NCF(jint, NativeMethods, ZoomChartMap)(JNIEnv *env, jobject thiz, jfloat zoom, jint fx, jint fy)
{
    (void)env; (void)thiz;
    LOCK();
    nc_ensure_init();
    if (zoom > 0.001f && isfinite(zoom)) {
        double plat, plon;
        proj_pt2geo(fx, fy, &plat, &plon);
        proj_set_scale_denominator(proj_scale_denominator() / zoom);
        /* shift the centre so (plat,plon) is drawn at (fx,fy) again */
        double nx, ny;
        proj_geo2pt(plat, plon, &nx, &ny);
        double lat, lon;
        proj_pt2geo(g.W / 2.0 + (nx - fx), g.H / 2.0 + (ny - fy), &lat, &lon);
        proj_set_centre(lat, lon);
    }
    UNLOCK();
    return 0;
}

NCF(jboolean, NativeMethods, CheckInScreen)(JNIEnv *env, jobject thiz, jdouble lat, jdouble lon)
{
    (void)env; (void)thiz;
    LOCK();
    double x, y;
    proj_geo2pt(lat, lon, &x, &y);
    int in = x >= 0 && x < g.W && y >= 0 && y < g.H;
    UNLOCK();
    return in ? JNI_TRUE : JNI_FALSE;
}

/* ---- the shared projection natives, declared in many classes ---- */

static jintArray geo2point(JNIEnv *env, jfloat lat, jfloat lon)
{
    int v[2] = {0, 0};
    LOCK();
    if (isfinite(lat) && isfinite(lon)) proj_geo2pti(lat, lon, &v[0], &v[1]);
    UNLOCK();
    return nc_ints(env, v, 2);
}

static jfloatArray point2geo(JNIEnv *env, jint x, jint y)
{
    double lat, lon;
    LOCK();
    proj_pt2geo(x, y, &lat, &lon);
    UNLOCK();
    float v[2] = {(float)lat, (float)lon};
    return nc_floats(env, v, 2);
}

#define GEO2PT(cls) NCF(jintArray, cls, GeoDegree2Point)(JNIEnv *env, jobject thiz, jfloat a, jfloat b) \
    { (void)thiz; return geo2point(env, a, b); }
#define PT2GEO(cls) NCF(jfloatArray, cls, Point2GeoDegree)(JNIEnv *env, jobject thiz, jint x, jint y) \
    { (void)thiz; return point2geo(env, x, y); }
GEO2PT(AlarmShip)
GEO2PT(ChartDraw)
GEO2PT(Course)
GEO2PT(Destination)
GEO2PT(Infor)
GEO2PT(MarkFlag)
GEO2PT(Measure)
GEO2PT(MeasureA)
GEO2PT(NavCourse)
GEO2PT(NetShip)
PT2GEO(ChartDraw)
PT2GEO(Course)
PT2GEO(Destination)
PT2GEO(MarkFlag)
PT2GEO(Measure)
PT2GEO(MeasureA)

static jint rote_bearing(jint b)
{
    LOCK();
    nc_ensure_init();
    int r = nc_ir(nc_norm360(b - g.theta)) % 360;
    UNLOCK();
    return r;
}
NCF(jint, Course, RoteDegreeByBearing)(JNIEnv *env, jobject thiz, jint b) { (void)env; (void)thiz; return rote_bearing(b); }
NCF(jint, NavCourse, RoteDegreeByBearing)(JNIEnv *env, jobject thiz, jint b) { (void)env; (void)thiz; return rote_bearing(b); }

/* {status, NM, bearing 1->2} */
static jfloatArray bear_distance(JNIEnv *env, float la1, float lo1, float la2, float lo2)
{
    float v[3] = {1, 0, 0};
    if (!isfinite(la1) || !isfinite(lo1) || !isfinite(la2) || !isfinite(lo2)) v[0] = -1;
    else {
        v[1] = (float)(geo_dist_m(la1, lo1, la2, lo2) / NM);
        v[2] = (float)geo_bearing(la1, lo1, la2, lo2);
    }
    return nc_floats(env, v, 3);
}
NCF(jfloatArray, Course, GetBearDistance)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jfloat c, jfloat d)
{ (void)thiz; return bear_distance(env, a, b, c, d); }
NCF(jfloatArray, Destination, GetBearDistance)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jfloat c, jfloat d)
{ (void)thiz; return bear_distance(env, a, b, c, d); }
NCF(jfloatArray, NavCourse, GetBearDistance)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jfloat c, jfloat d)
{ (void)thiz; return bear_distance(env, a, b, c, d); }

/* {lat, lon, status} */
static jfloatArray str2latlon(JNIEnv *env, jstring s)
{
    char *t = nc_cstr(env, s);
    double lat, lon;
    float v[3] = {0, 0, -1};
    if (geo_parse_pos(t, &lat, &lon) == 0) { v[0] = (float)lat; v[1] = (float)lon; v[2] = 1; }
    free(t);
    return nc_floats(env, v, 3);
}
NCF(jfloatArray, Course, String2LatLongitude)(JNIEnv *env, jobject thiz, jstring s) { (void)thiz; return str2latlon(env, s); }
NCF(jfloatArray, MarkFlag, String2LatLongitude)(JNIEnv *env, jobject thiz, jstring s) { (void)thiz; return str2latlon(env, s); }

/* SimulateView: (lat, lon, metres, bearing) -> {lat, lon} */
NCF(jfloatArray, SimulateView, MapPtOfDisAngle)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon, jfloat dis, jfloat ang)
{
    (void)thiz;
    double la = lat, lo = lon;
    if (isfinite(lat) && isfinite(lon) && isfinite(dis) && isfinite(ang)) geo_dest(lat, lon, dis, ang, &la, &lo);
    float v[2] = {(float)la, (float)lo};
    return nc_floats(env, v, 2);
}

/* ------------------------------------------------------------------ scalar settings */

static float get_mark_zoom(void) { LOCK(); nc_ensure_init(); float z = g.markZoom; UNLOCK(); return z; }
NCF(jfloat, ChartDraw, getMarkScaleZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_mark_zoom(); }
NCF(jfloat, Destination, getMarkScaleZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_mark_zoom(); }
NCF(jfloat, MarkFlag, getMarkScaleZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_mark_zoom(); }
NCF(jfloat, Measure, getMarkScaleZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_mark_zoom(); }
NCF(jfloat, MeasureA, getMarkScaleZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_mark_zoom(); }
NCF(jint, MarkFlag, setMarkScaleZoom)(JNIEnv *env, jobject thiz, jfloat z)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (z > 0.01f && isfinite(z)) g.markZoom = z;
    UNLOCK();
    return 0;
}
NCF(void, AlarmShip, setAlarmShipScaleZoom)(JNIEnv *env, jobject thiz, jfloat z)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (z > 0.01f && isfinite(z)) g.alarmZoom = z;
    UNLOCK();
}

static float get_basic_zoom(void) { LOCK(); nc_ensure_init(); float z = g.basicZoom; UNLOCK(); return z; }
NCF(jfloat, NativeMethods, GetChartBasicZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_basic_zoom(); }
NCF(jfloat, ChartDraw, GetChartBasicZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_basic_zoom(); }
NCF(jfloat, Course, GetChartBasicZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_basic_zoom(); }
NCF(jfloat, NavCourse, GetChartBasicZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_basic_zoom(); }
NCF(jfloat, NetShip, GetChartBasicZoom)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return get_basic_zoom(); }
NCF(jint, NativeMethods, SetChartBasicZoom)(JNIEnv *env, jobject thiz, jfloat z)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (z > 0.01f && isfinite(z)) g.basicZoom = z;
    UNLOCK();
    return 0;
}

NCF(void, NativeMethods, SetVectorMinute)(JNIEnv *env, jobject thiz, jint n)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (n >= 0 && n <= 1000) g.vectorMin = n;
    UNLOCK();
}
NCF(jint, NativeMethods, GetVectorMinute)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); int n = g.vectorMin; UNLOCK(); return n; }

NCF(jfloatArray, NativeMethods, GetLocalShipSize)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    float v[2] = {g.shipLen, g.shipWid};
    UNLOCK();
    return nc_floats(env, v, 2);
}
NCF(void, NativeMethods, SetLocalShipSize)(JNIEnv *env, jobject thiz, jfloat len, jfloat wid)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    g.shipLen = len > 0 && isfinite(len) ? len : 0;
    g.shipWid = wid > 0 && isfinite(wid) ? wid : 0;
    UNLOCK();
}

NCF(jint, NativeMethods, GetDayNightMode)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); int n = g.dayNight; UNLOCK(); return n; }
NCF(jint, NativeMethods, SetDayNightMode)(JNIEnv *env, jobject thiz, jint m)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); g.dayNight = m; UNLOCK(); return 0; }

NCF(jint, NativeMethods, GetChartShowMode)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); int n = g.showMode; UNLOCK(); return n; }
NCF(jint, NativeMethods, SetChartShowMode)(JNIEnv *env, jobject thiz, jint m)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    g.showMode = (m >= 0 && m <= 2) ? m : 0;
    proj_update_theta();
    UNLOCK();
    return 0;
}
NCF(jboolean, ChartDraw, GetChartRotateFlag)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); int r = fabs(g.theta) > 1e-6; UNLOCK(); return r ? JNI_TRUE : JNI_FALSE; }

NCF(jbyteArray, ChartDraw, GetLayerValue)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    signed char v[21];
    LOCK(); nc_ensure_init(); memcpy(v, g.layers, 21); UNLOCK();
    return nc_bytes(env, v, 21);
}
NCF(jint, ChartDraw, SetLayerValue)(JNIEnv *env, jobject thiz, jbyteArray a)
{
    (void)thiz;
    signed char v[21];
    memset(v, 1, sizeof v);
    if (a) {
        jsize n = (*env)->GetArrayLength(env, a);
        if (n > 21) n = 21;
        if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)v);
    }
    LOCK(); nc_ensure_init();
    for (int i = 0; i < 21; i++) g.layers[i] = v[i] ? 1 : 0;
    UNLOCK();
    return 0;
}

NCF(jfloat, ChartDraw, GetMapChartZoom)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init(); float z = (float)(STD_SCALE / proj_scale_denominator()); UNLOCK();
    return z;
}

/* LoadChart(float): re-reads the chart files of the work directory (the float is ignored). */
NCF(jint, ChartDraw, LoadChart)(JNIEnv *env, jobject thiz, jfloat f)
{
    (void)env; (void)thiz; (void)f;
    LOCK(); nc_ensure_init(); if (g.gis[0]) chart_init(); UNLOCK();
    return 0;
}

NCF(void, ChartDraw, Exit)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    nc_ensure_init();
    track_exit();
    marks_exit();
    UNLOCK();
}
