/*
 * course.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Planned routes ("航线") and navigation along a route.
 *
 * Route files are written by the Java (CourseLine.SaveToFile) as ChartGIS/Track/c*.txt; this
 * file reads them (LoadCourseList) and writes new ones received as text (AppendCourseForString)
 * in the same layout (UTF-8, CRLF, "\t\t" after the colon, values keyed by the [TAG]):
 *     航线编号[COURSE_NO]:\t\t1
 *     航线类型[COURSE_TYPE]:\t\t设计航线
 *     记录编号[RECORD_ID]:\t\t<id>
 *     航线号[COURSE_ID]:\t\t<modify time>
 *     航线编号[COURSE_TEXT]:\t\t[00]
 *     航线名称[COURSE_NAME]:\t\t[<name>]
 *     画线类型[COURSE_STYLE]:\t\t<line type>
 *     画线颜色[COURSE_COLOR]:\t\t<signed ARGB>
 *     画线宽度[COURSE_WIDTH]:\t\t2
 *     转向点数目[DOTCOUNT]:\t\t<n>
 *     转向点位置[POSITION]:\t\t121-15.000E\t  30-30.000N\t\t[<dot text>]     (n lines)
 * Bracketed texts escape \ [ ] CR LF as \\ \a \b \r \n.
 *
 * Track -> route: Douglas-Peucker with the caller's tolerance in metres; the result is the
 * "track log", list index -2 of GetCourseLineValue/DotGeo/DotInfo.
 *
 * Navigation: the route set by ExportNavCourseLine/AppendNavCourseLine; its corridor (for
 * GetNavRoutePoly) is NAV_HALF_WIDTH metres either side of the legs.
 */
#include "navchart.h"
#include <dirent.h>

#define NAV_HALF_WIDTH 185.2   /* 0.1 NM */

typedef struct {
    char file[80];
    char *name;
    int id, mtime, color, style;
    int n;
    double *lat, *lon;
    char **info;
} Route;

static Route *routes;
static int nroutes;
static Route tracklog;      /* index -2 */
static int tracklog_time;

/* navigation route */
static double *nav_lat, *nav_lon;
static int nnav, capnav;
static int nav_id = -1;
static double *cor_lat, *cor_lon;   /* corridor polygon, 2*nnav points */
static int ncor;

static void free_route(Route *r)
{
    free(r->name);
    for (int i = 0; i < r->n; i++) free(r->info[i]);
    free(r->info); free(r->lat); free(r->lon);
    memset(r, 0, sizeof *r);
}

static void route_add_dot(Route *r, double lat, double lon, const char *info)
{
    double *a = realloc(r->lat, (size_t)(r->n + 1) * sizeof(double));
    if (!a) return;
    r->lat = a;
    a = realloc(r->lon, (size_t)(r->n + 1) * sizeof(double));
    if (!a) return;
    r->lon = a;
    char **s = realloc(r->info, (size_t)(r->n + 1) * sizeof(char *));
    if (!s) return;
    r->info = s;
    r->lat[r->n] = lat; r->lon[r->n] = lon; r->info[r->n] = nc_strdup(info);
    r->n++;
}

/* "[...]" -> decoded text (malloc'd) */
static char *bracket_text(const char *s)
{
    const char *a = strchr(s, '[');
    if (!a) return nc_strdup("");
    a++;
    const char *e = a;
    while (*e && *e != ']') { if (*e == '\\' && e[1]) e++; e++; }
    char *o = malloc((size_t)(e - a) + 1);
    size_t k = 0;
    if (!o) return nc_strdup("");
    for (const char *p = a; p < e; p++) {
        if (*p == '\\' && p + 1 < e) {
            p++;
            o[k++] = *p == 'a' ? '[' : *p == 'b' ? ']' : *p == 'r' ? '\r' : *p == 'n' ? '\n' : *p;
        } else o[k++] = *p;
    }
    o[k] = 0;
    return o;
}

static void escape_bracket(const char *s, char *out, size_t n)
{
    size_t o = 0;
    out[o++] = '[';
    for (; *s && o + 4 < n; s++) {
        if (*s == '\\') { out[o++] = '\\'; out[o++] = '\\'; }
        else if (*s == '[') { out[o++] = '\\'; out[o++] = 'a'; }
        else if (*s == ']') { out[o++] = '\\'; out[o++] = 'b'; }
        else if (*s == '\r') { out[o++] = '\\'; out[o++] = 'r'; }
        else if (*s == '\n') { out[o++] = '\\'; out[o++] = 'n'; }
        else out[o++] = *s;
    }
    out[o++] = ']';
    out[o] = 0;
}

/* Parses route text; returns 0 when a RECORD_ID and at least one POSITION were found. */
static int parse_route(const char *text, Route *r)
{
    int have_id = 0;
    memset(r, 0, sizeof *r);
    r->color = (int)0xFF0000FF;
    const char *p = text;
    while (*p) {
        const char *e = p;
        while (*e && *e != '\n') e++;
        size_t len = (size_t)(e - p);
        char *line = malloc(len + 1);
        if (!line) break;
        memcpy(line, p, len);
        line[len] = 0;
        if (len && line[len - 1] == '\r') line[--len] = 0;
        char *tag = strchr(line, '[');
        char *colon = tag ? strstr(tag, "]:") : NULL;
        if (tag && colon) {
            *colon = 0;
            const char *name = tag + 1;
            char *val = colon + 2;
            while (*val == '\t' || *val == ' ') val++;
            if (!strcmp(name, "RECORD_ID")) { r->id = (int)strtol(val, NULL, 10); have_id = 1; }
            else if (!strcmp(name, "COURSE_ID")) r->mtime = (int)strtol(val, NULL, 10);
            else if (!strcmp(name, "COURSE_NAME")) { free(r->name); r->name = bracket_text(val); }
            else if (!strcmp(name, "COURSE_STYLE")) r->style = (int)strtol(val, NULL, 10);
            else if (!strcmp(name, "COURSE_COLOR")) r->color = (int)strtoll(val, NULL, 10);
            else if (!strcmp(name, "POSITION")) {
                char pos[128];
                const char *b = strchr(val, '[');
                size_t pl = b ? (size_t)(b - val) : strlen(val);
                if (pl >= sizeof pos) pl = sizeof pos - 1;
                memcpy(pos, val, pl);
                pos[pl] = 0;
                /* "121-15.000E\t  30-30.000N" (trailing tabs removed) */
                size_t q = strlen(pos);
                while (q > 0 && (pos[q - 1] == '\t' || pos[q - 1] == ' ')) pos[--q] = 0;
                double la, lo;
                if (geo_parse_pos(pos, &la, &lo) == 0) {
                    char *info = b ? bracket_text(b) : nc_strdup("");
                    route_add_dot(r, la, lo, info);
                    free(info);
                }
            }
        }
        free(line);
        p = *e ? e + 1 : e;
    }
    if (!r->name) r->name = nc_strdup("");
    if (!have_id || r->n < 1) { free_route(r); return -1; }
    return 0;
}

static char *read_text_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (n < 0 || n > 16 * 1024 * 1024) { fclose(f); return NULL; }
    char *b = malloc((size_t)n + 1);
    if (b) { n = (long)fread(b, 1, (size_t)n, f); b[n] = 0; }
    fclose(f);
    return b;
}

static int cmp_route(const void *a, const void *b)
{
    return strcmp(((const Route *)a)->file, ((const Route *)b)->file);
}

static int load_routes(void)
{
    for (int i = 0; i < nroutes; i++) free_route(&routes[i]);
    free(routes);
    routes = NULL;
    nroutes = 0;
    char dir[700];
    snprintf(dir, sizeof dir, "%s/Track", g.gis);
    DIR *dp = opendir(dir);
    if (!dp) return 0;
    struct dirent *de;
    while ((de = readdir(dp))) {
        const char *nm = de->d_name;
        size_t L = strlen(nm);
        if (L < 5 || L >= 80 || (nm[0] != 'c' && nm[0] != 'C') || strcasecmp(nm + L - 4, ".txt") != 0) continue;
        char path[800];
        snprintf(path, sizeof path, "%s/%s", dir, nm);
        char *txt = read_text_file(path);
        if (!txt) continue;
        Route r;
        if (parse_route(txt, &r) == 0) {
            Route *t = realloc(routes, (size_t)(nroutes + 1) * sizeof *t);
            if (t) {
                routes = t;
                snprintf(r.file, sizeof r.file, "%s", nm);
                routes[nroutes++] = r;
            } else free_route(&r);
        }
        free(txt);
    }
    closedir(dp);
    if (nroutes > 1) qsort(routes, (size_t)nroutes, sizeof *routes, cmp_route);
    return nroutes;
}

static Route *route_at(int i)
{
    if (i == -2) return tracklog.n > 0 ? &tracklog : NULL;
    if (i >= 0 && i < nroutes) return &routes[i];
    return NULL;
}

/* ------------------------------------------------------------------ route natives */

NCF(jint, Course, LoadCourseList)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    int n = g.gis[0] ? load_routes() : 0;
    UNLOCK();
    return n;
}

NCF(jstring, Course, GetCourseLineName)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    LOCK();
    Route *r = route_at(i);
    char *s = nc_strdup(r && r->name ? r->name : "");
    UNLOCK();
    jstring j = nc_str(env, s);
    free(s);
    return j;
}

NCF(jstring, Course, GetCourseLineFileName)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char f[80] = "";
    LOCK();
    if (i >= 0 && i < nroutes) snprintf(f, sizeof f, "%s", routes[i].file);
    UNLOCK();
    return nc_str(env, f);
}

NCF(jintArray, Course, GetCourseLineValue)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    int v[6] = {0, 0, 0, 0, 0, 0};
    LOCK();
    Route *r = route_at(i);
    if (r && i == -2) { v[0] = 1; v[1] = tracklog_time; v[5] = r->n; }
    else if (r) { v[0] = 1; v[1] = r->id; v[2] = r->mtime; v[3] = r->color; v[4] = r->style; v[5] = r->n; }
    UNLOCK();
    return nc_ints(env, v, 6);
}

NCF(jfloatArray, Course, GetCourseLineDotGeo)(JNIEnv *env, jobject thiz, jint line, jint dot)
{
    (void)thiz;
    float v[2] = {0, 0};
    LOCK();
    Route *r = route_at(line);
    if (r && dot >= 0 && dot < r->n) { v[0] = (float)r->lat[dot]; v[1] = (float)r->lon[dot]; }
    UNLOCK();
    return nc_floats(env, v, 2);
}

NCF(jstring, Course, GetCourseLineDotInfo)(JNIEnv *env, jobject thiz, jint line, jint dot)
{
    (void)thiz;
    LOCK();
    Route *r = route_at(line);
    char *s = nc_strdup(r && dot >= 0 && dot < r->n && r->info[dot] ? r->info[dot] : "");
    UNLOCK();
    jstring j = nc_str(env, s);
    free(s);
    return j;
}

/* Douglas-Peucker over local metres; keep[] marks the kept dots. */
static void dp_simplify(const TrackDot *d, int a, int b, double tol, char *keep)
{
    if (b <= a + 1) return;
    double lat0 = DEG2RAD(d[a].lat), coslat = cos(lat0);
    double bx = NC_R * DEG2RAD(d[b].lon - d[a].lon) * coslat, by = NC_R * DEG2RAD(d[b].lat - d[a].lat);
    double L = sqrt(bx * bx + by * by);
    double best = -1;
    int bi = -1;
    for (int i = a + 1; i < b; i++) {
        double px = NC_R * DEG2RAD(d[i].lon - d[a].lon) * coslat, py = NC_R * DEG2RAD(d[i].lat - d[a].lat);
        double dist;
        if (L < 1e-6) dist = sqrt(px * px + py * py);
        else dist = fabs(px * by - py * bx) / L;
        if (dist > best) { best = dist; bi = i; }
    }
    if (best > tol && bi > 0) {
        keep[bi] = 1;
        dp_simplify(d, a, bi, tol, keep);
        dp_simplify(d, bi, b, tol, keep);
    }
}

/* TranTrack2CourseLine(int trackFileTime, int toleranceMetres) */
NCF(jboolean, Course, TranTrack2CourseLine)(JNIEnv *env, jobject thiz, jint ft, jint tol)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    free_route(&tracklog);
    tracklog_time = 0;
    TrackDot *d = NULL;
    int n = track_load_file_dots(ft, &d);
    /* drop consecutive duplicates */
    int m = 0;
    for (int i = 0; i < n; i++)
        if (!m || fabs(d[i].lat - d[m - 1].lat) > 1e-7 || fabs(d[i].lon - d[m - 1].lon) > 1e-7) d[m++] = d[i];
    int ok = 0;
    if (m >= 2) {
        char *keep = calloc((size_t)m, 1);
        if (keep) {
            keep[0] = keep[m - 1] = 1;
            dp_simplify(d, 0, m - 1, tol > 0 ? tol : 1.0, keep);
            for (int i = 0; i < m; i++) if (keep[i]) route_add_dot(&tracklog, d[i].lat, d[i].lon, "");
            free(keep);
            tracklog.name = nc_strdup("");
            tracklog_time = d[0].time;
            tracklog.id = d[0].time;
            ok = tracklog.n >= 2;
            if (!ok) free_route(&tracklog);
        }
    }
    free(d);
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

static void write_route(FILE *f, const Route *r)
{
    char esc[2400], pos[96], line[2600];
    fprintf(f, "航线编号[COURSE_NO]:\t\t1\r\n");
    fprintf(f, "航线类型[COURSE_TYPE]:\t\t设计航线\r\n");
    fprintf(f, "记录编号[RECORD_ID]:\t\t%d\r\n", r->id);
    fprintf(f, "航线号[COURSE_ID]:\t\t%d\r\n", r->mtime);
    fprintf(f, "航线编号[COURSE_TEXT]:\t\t[00]\r\n");
    escape_bracket(r->name ? r->name : "", esc, sizeof esc);
    fprintf(f, "航线名称[COURSE_NAME]:\t\t%s\r\n", esc);
    fprintf(f, "画线类型[COURSE_STYLE]:\t\t%d\r\n", r->style);
    fprintf(f, "画线颜色[COURSE_COLOR]:\t\t%d\r\n", r->color);
    fprintf(f, "画线宽度[COURSE_WIDTH]:\t\t2\r\n");
    fprintf(f, "转向点数目[DOTCOUNT]:\t\t%d\r\n", r->n);
    for (int i = 0; i < r->n; i++) {
        double la = fabs(r->lat[i]), lo = fabs(r->lon[i]);
        int ad = (int)la, od = (int)lo;
        double am = (la - ad) * 60, om = (lo - od) * 60;
        if (am >= 59.999999) { ad++; am = 0; }
        if (om >= 59.999999) { od++; om = 0; }
        nc_fmt_c(pos, sizeof pos, "%03d-%06.3f%c\t  %02d-%06.3f%c", od, om, r->lon[i] < 0 ? 'W' : 'E', ad, am, r->lat[i] < 0 ? 'S' : 'N');
        escape_bracket(r->info[i] ? r->info[i] : "", esc, sizeof esc);
        snprintf(line, sizeof line, "转向点位置[POSITION]:\t\t%s\t\t%s\r\n", pos, esc);
        fputs(line, f);
    }
    fputs("\r\n", f);
}

/* AppendCourseForString(String routeText, int newID): stored as a new route file with that ID. */
NCF(jboolean, Course, AppendCourseForString)(JNIEnv *env, jobject thiz, jstring s, jint newId)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    int ok = 0;
    LOCK(); nc_ensure_init();
    Route r;
    if (g.gis[0] && parse_route(t, &r) == 0) {
        r.id = newId;
        r.mtime = (int)time(NULL);
        time_t tt = newId > 0 ? (time_t)newId : time(NULL);
        struct tm tm;
        localtime_r(&tt, &tm);
        char name[80], path[800];
        for (int k = 0; k < 1000; k++) {
            time_t t2 = tt + k;
            localtime_r(&t2, &tm);
            snprintf(name, sizeof name, "c%04d%02d%02d_%02d%02d%02d.txt", tm.tm_year + 1900, tm.tm_mon + 1,
                     tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
            snprintf(path, sizeof path, "%s/Track/%s", g.gis, name);
            FILE *x = fopen(path, "rb");
            if (!x) break;
            fclose(x);
        }
        FILE *f = fopen(path, "wb");
        if (f) { write_route(f, &r); ok = fclose(f) == 0; }
        free_route(&r);
    }
    UNLOCK();
    free(t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ------------------------------------------------------------------ navigation */

NCF(void, NavCourse, ExportNavCourseLine)(JNIEnv *env, jobject thiz, jint id, jstring name)
{
    (void)env; (void)thiz; (void)name;
    LOCK();
    nnav = 0; ncor = 0;
    nav_id = id;
    UNLOCK();
}

NCF(void, NavCourse, ClearNavCourseLine)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nnav = 0; ncor = 0; nav_id = -1; UNLOCK();
}

NCF(void, NavCourse, AppendNavCourseLine)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon)
{
    (void)env; (void)thiz;
    if (!isfinite(lat) || !isfinite(lon)) return;
    LOCK();
    if (nnav >= capnav) {
        int nc = capnav ? capnav * 2 : 32;
        double *a = realloc(nav_lat, (size_t)nc * sizeof(double));
        double *b = a ? realloc(nav_lon, (size_t)nc * sizeof(double)) : NULL;
        if (a) nav_lat = a;
        if (b) { nav_lon = b; capnav = nc; }
    }
    if (nnav < capnav) { nav_lat[nnav] = lat; nav_lon[nnav] = lon; nnav++; }
    UNLOCK();
}

/* Corridor: left offsets forward, then right offsets backward (mitred joins). */
static void calc_corridor(void)
{
    free(cor_lat); free(cor_lon);
    cor_lat = cor_lon = NULL;
    ncor = 0;
    if (nnav < 2) return;
    cor_lat = malloc((size_t)nnav * 2 * sizeof(double));
    cor_lon = malloc((size_t)nnav * 2 * sizeof(double));
    if (!cor_lat || !cor_lon) return;
    for (int side = 0; side < 2; side++) {
        for (int k = 0; k < nnav; k++) {
            int i = side == 0 ? k : nnav - 1 - k;
            double bin = i > 0 ? geo_bearing(nav_lat[i - 1], nav_lon[i - 1], nav_lat[i], nav_lon[i]) : -1;
            double bout = i < nnav - 1 ? geo_bearing(nav_lat[i], nav_lon[i], nav_lat[i + 1], nav_lon[i + 1]) : -1;
            if (bin < 0) bin = bout;
            if (bout < 0) bout = bin;
            double diff = nc_norm360(bout - bin);
            if (diff > 180) diff -= 360;
            double mid = bin + diff / 2;
            double c = cos(DEG2RAD(diff / 2));
            double w = NAV_HALF_WIDTH / (c > 0.25 ? c : 0.25);
            double dir = side == 0 ? mid - 90 : mid + 90;
            geo_dest(nav_lat[i], nav_lon[i], w, nc_norm360(dir), &cor_lat[ncor], &cor_lon[ncor]);
            ncor++;
        }
    }
}

NCF(void, NavCourse, CarcuNavCourseLeftRight)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); calc_corridor(); UNLOCK();
}

NCF(void, NavCourse, ReverseBackNavCourseLine)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    for (int i = 0; i < nnav / 2; i++) {
        double t = nav_lat[i]; nav_lat[i] = nav_lat[nnav - 1 - i]; nav_lat[nnav - 1 - i] = t;
        t = nav_lon[i]; nav_lon[i] = nav_lon[nnav - 1 - i]; nav_lon[nnav - 1 - i] = t;
    }
    calc_corridor();
    UNLOCK();
}

NCF(jintArray, NavCourse, GetNavRoutePoly)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    IntBuf b = {0};
    LOCK(); nc_ensure_init();
    int x, y;
    for (int i = 0; i < ncor; i++) { proj_geo2pti(cor_lat[i], cor_lon[i], &x, &y); ib_push2(&b, x, y); }
    if (b.n < 2) {
        if (nnav > 0) proj_geo2pti(nav_lat[0], nav_lon[0], &x, &y);
        else x = y = 0;
        ib_push2(&b, x, y);
    }
    UNLOCK();
    return ib_take(env, &b);
}

/* CheckYawingA(lat, lon, cogDeg, sogKn) - the order the Java declares.
 * {status, leg course, XTE m (+ right), speed along the leg kn, DTG m, ETA min, 0, 0} */
NCF(jfloatArray, NavCourse, CheckYawingA)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lon, jfloat brg, jfloat speed)
{
    (void)thiz;
    float v[8] = {-1, 0, 0, 0, 0, 0, 0, 0};
    LOCK();
    if (nnav >= 2 && isfinite(lat) && isfinite(lon)) {
        int best = -1;
        double bestd = 1e30, bestx = 0, bestt = 0, bestL = 0;
        for (int i = 0; i < nnav - 1; i++) {
            double coslat = cos(DEG2RAD(nav_lat[i]));
            double ax = NC_R * DEG2RAD(nav_lon[i + 1] - nav_lon[i]) * coslat, ay = NC_R * DEG2RAD(nav_lat[i + 1] - nav_lat[i]);
            double px = NC_R * DEG2RAD(lon - nav_lon[i]) * coslat, py = NC_R * DEG2RAD(lat - nav_lat[i]);
            double L = sqrt(ax * ax + ay * ay);
            if (L < 1e-6) continue;
            double t = (px * ax + py * ay) / L;            /* along-track from the leg start */
            double xte = (px * ay - py * ax) / L;          /* + = right of the leg */
            double tc = t < 0 ? 0 : t > L ? L : t;
            double dx = px - ax * tc / L, dy = py - ay * tc / L;
            double d = sqrt(dx * dx + dy * dy);
            if (d < bestd - 1e-6) { bestd = d; best = i; bestx = xte; bestt = t; bestL = L; }
        }
        if (best >= 0) {
            double course = geo_bearing(nav_lat[best], nav_lon[best], nav_lat[best + 1], nav_lon[best + 1]);
            double rest = bestL - bestt;
            if (rest < 0) rest = 0;
            for (int i = best + 1; i < nnav - 1; i++) rest += geo_dist_m(nav_lat[i], nav_lon[i], nav_lat[i + 1], nav_lon[i + 1]);
            double sp = isfinite(speed) ? speed : 0;
            double sub = isfinite(brg) ? sp * cos(DEG2RAD(brg - course)) : sp;
            v[0] = 1;
            v[1] = (float)course;
            v[2] = (float)bestx;
            v[3] = (float)sub;
            v[4] = (float)rest;
            v[5] = sp > 0.1 ? (float)(rest / (sp * NM / 60.0)) : 0;
        }
    }
    UNLOCK();
    return nc_floats(env, v, 8);
}
