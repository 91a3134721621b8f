/*
 * ship.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * The own ship: the fix feed AppendShipPos (which also records the track), the position getters,
 * the ship symbol, heading line and speed vector, the destination distance and
 * MoveChartToShipPosition.
 *
 * AppendShipPos(int source, double lat, double lon, float course, int fixTime) - the order the
 * caller ChartSurfaceView.AddShipPosition(lat, lon, fDirection, nShowTrackTime, nLocalShipID)
 * uses (ChartActivity passes the course and the UTC seconds of the fix). The speed over ground
 * is derived from consecutive fixes (or taken from the GPS/AIS fix the Java is passing back,
 * with the AIS heading). A time below 1e9 is replaced by the wall clock.
 */
#include "navchart.h"

OwnShip g_own;
static double prev_lat, prev_lon;
static int prev_time, have_prev;

/* InitMapSat: the engine starts with no own-ship fix (one process hosts many app starts here). */
void ship_init(void)
{
    memset(&g_own, 0, sizeof g_own);
    have_prev = 0;
}

void ship_vector_end(double lat, double lon, double sog, double cog, double *lat2, double *lon2)
{
    double d = sog * g.vectorMin / 60.0 * NM;
    if (d <= 0 || !isfinite(d)) { *lat2 = lat; *lon2 = lon; return; }
    geo_dest(lat, lon, d, cog, lat2, lon2);
}

NCF(jboolean, NativeMethods, AppendShipPos)(JNIEnv *env, jobject thiz, jint source, jdouble lat, jdouble lon, jfloat course, jint t)
{
    (void)env; (void)thiz;
    if (!isfinite(lat) || !isfinite(lon) || fabs(lat) > 90 || fabs(lon) > 180 || (lat == 0 && lon == 0)) return JNI_FALSE;
    LOCK();
    nc_ensure_init();
    if (t < 1000000000) t = (int)time(NULL);
    double oldTheta = g.theta;
    float sog = g_own.valid ? g_own.sog : 0;
    float cog = g_own.valid ? g_own.cog : 0;
    if (have_prev) {
        double dm = geo_dist_m(prev_lat, prev_lon, lat, lon);
        int dt = t - prev_time;
        if (dt > 0 && dt < 3600) sog = (float)(dm / NM / (dt / 3600.0));
        else if (dt >= 3600) sog = 0;
        if (dm > 1.0) cog = (float)geo_bearing(prev_lat, prev_lon, lat, lon);
    }
    if (isfinite(course) && course >= 0 && course <= 720) cog = (float)nc_norm360(course);
    float fsog;
    int fhdg = 511;
    if (feeds_fix_info(source, t, &fsog, &fhdg)) sog = fsog;
    g_own.valid = 1;
    g_own.time = t;
    g_own.source = source;
    g_own.lat = lat;
    g_own.lon = lon;
    g_own.sog = sog;
    g_own.cog = cog;
    g_own.heading = (fhdg >= 0 && fhdg < 360) ? fhdg : 511;
    prev_lat = lat; prev_lon = lon; prev_time = t; have_prev = 1;

    TrackDot d = {t, lat, lon, sog, cog, g_own.heading};
    track_note_fix(&d);
    /* thin the recorded track: skip fixes less than 10 s and 10 m after the last dot */
    const TrackDot *l = track_last_dot();
    int rec = 1;
    if (l) {
        int dt = t - l->time;
        double dm = geo_dist_m(l->lat, l->lon, lat, lon);
        if (dt <= 0 && dm < 1.0) rec = 0;
        else if (dt >= 0 && dt < 10 && dm < 10.0) rec = 0;
    }
    if (rec) track_append_dot(&d);
    proj_update_theta();
    int redraw = fabs(g.theta - oldTheta) >= 1.0;
    UNLOCK();
    return redraw ? JNI_TRUE : JNI_FALSE;
}

static jfloatArray cur_pos(JNIEnv *env)
{
    float v[3] = {-1, 0, 0};
    LOCK();
    if (g_own.valid) { v[0] = 1; v[1] = (float)g_own.lat; v[2] = (float)g_own.lon; }
    UNLOCK();
    return nc_floats(env, v, 3);
}
NCF(jfloatArray, Destination, GetCurShipPosition)(JNIEnv *env, jobject thiz) { (void)thiz; return cur_pos(env); }
NCF(jfloatArray, MarkFlag, GetCurShipPosition)(JNIEnv *env, jobject thiz) { (void)thiz; return cur_pos(env); }
NCF(jfloatArray, Measure, GetCurShipPosition)(JNIEnv *env, jobject thiz) { (void)thiz; return cur_pos(env); }
NCF(jfloatArray, MeasureA, GetCurShipPosition)(JNIEnv *env, jobject thiz) { (void)thiz; return cur_pos(env); }

NCF(jboolean, Destination, IsCurrentShipPosOK)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int v = g_own.valid; UNLOCK(); return v ? JNI_TRUE : JNI_FALSE; }

/* {status, NM, bearing ship->point, bearing relative to the ship's course} */
NCF(jfloatArray, Destination, GetShipToDistance)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon)
{
    (void)thiz;
    float v[4] = {-1, 0, 0, 0};
    LOCK();
    if (g_own.valid && isfinite(lat) && isfinite(lon)) {
        double b = geo_bearing(g_own.lat, g_own.lon, lat, lon);
        double dir = (g_own.heading >= 0 && g_own.heading < 360) ? g_own.heading : g_own.cog;
        v[0] = 1;
        v[1] = (float)(geo_dist_m(g_own.lat, g_own.lon, lat, lon) / NM);
        v[2] = (float)b;
        v[3] = (float)nc_norm360(b - dir);
    }
    UNLOCK();
    return nc_floats(env, v, 4);
}

NCF(jboolean, NativeMethods, MoveChartToShipPosition)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    int ok = g_own.valid;
    UNLOCK();
    if (!ok) return JNI_FALSE;
    LOCK();
    proj_set_centre(g_own.lat, g_own.lon);
    UNLOCK();
    return JNI_TRUE;
}

/* "No,Time,Accuracy,Lat,Lon,SpeedKn,CourseDeg" of the own ship nSeconds ago (last fix if <= 0). */
NCF(jstring, NativeMethods, GetLastPositionByTime)(JNIEnv *env, jobject thiz, jint secs)
{
    (void)thiz;
    char buf[160] = "";
    LOCK();
    if (g_own.valid) {
        TrackDot d = {g_own.time, g_own.lat, g_own.lon, g_own.sog, g_own.cog, g_own.heading};
        if (secs > 0) track_dot_at_time(g_own.time - secs, &d);
        nc_fmt_c(buf, sizeof buf, "%d,%d,%.1f,%.6f,%.6f,%.1f,%.1f", g_own.source, d.time, 0.0, d.lat, d.lon, d.sog, d.cog);
    }
    UNLOCK();
    return nc_str(env, buf);
}

static double own_dir(void)
{
    return (g_own.heading >= 0 && g_own.heading < 360) ? g_own.heading : g_own.cog;
}

/* {shipX, shipY, endX, endY}: along heading (or COG) over the screen diagonal */
NCF(jintArray, ChartDraw, GetCurShipHeadingPoint)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK();
    if (!g_own.valid) { UNLOCK(); return nc_ints(env, NULL, 0); }
    double x, y;
    proj_geo2pt(g_own.lat, g_own.lon, &x, &y);
    double a = DEG2RAD(own_dir() - g.theta);
    double L = sqrt((double)g.W * g.W + (double)g.H * g.H);
    int v[4] = {nc_ir(x), nc_ir(y), nc_ir(x + L * sin(a)), nc_ir(y - L * cos(a))};
    UNLOCK();
    return nc_ints(env, v, 4);
}

/* {shipX, shipY, endX, endY}: SOG x vector minutes along COG */
NCF(jintArray, ChartDraw, GetCurShipVectortPoint)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK();
    if (!g_own.valid) { UNLOCK(); return nc_ints(env, NULL, 0); }
    double la, lo;
    ship_vector_end(g_own.lat, g_own.lon, g_own.sog, g_own.cog, &la, &lo);
    int v[4];
    proj_geo2pti(g_own.lat, g_own.lon, &v[0], &v[1]);
    proj_geo2pti(la, lo, &v[2], &v[3]);
    UNLOCK();
    return nc_ints(env, v, 4);
}

/* 5-point hull: bow, starboard shoulder, starboard stern, port stern, port shoulder */
NCF(jintArray, ChartDraw, GetCurShipMarkPoint)(JNIEnv *env, jobject thiz, jfloat rate)
{
    (void)thiz;
    LOCK();
    if (!g_own.valid) { UNLOCK(); return nc_ints(env, NULL, 0); }
    if (!(rate > 0.1f) || rate > 20 || !isfinite(rate)) rate = g.density;
    double x, y;
    proj_geo2pt(g_own.lat, g_own.lon, &x, &y);
    double mpx = g.mpp * cos(DEG2RAD(g_own.lat));  /* true metres per pixel here */
    double L = g.shipLen / mpx, B = g.shipWid / mpx;
    if (L < 24 * rate) L = 24 * rate;
    if (B < 10 * rate) B = 10 * rate;
    double a = DEG2RAD(own_dir() - g.theta);
    double fx = sin(a), fy = -cos(a);      /* forward on screen */
    double rx = cos(a), ry = sin(a);       /* starboard on screen */
    double pts[5][2] = { {L / 2, 0}, {L / 6, B / 2}, {-L / 2, B / 2}, {-L / 2, -B / 2}, {L / 6, -B / 2} };
    int v[10];
    for (int i = 0; i < 5; i++) {
        v[2 * i] = nc_ir(x + pts[i][0] * fx + pts[i][1] * rx);
        v[2 * i + 1] = nc_ir(y + pts[i][0] * fy + pts[i][1] * ry);
    }
    UNLOCK();
    return nc_ints(env, v, 10);
}
