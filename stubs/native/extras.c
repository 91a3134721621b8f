/*
 * extras.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Chart download areas, tide ports and fishing areas/lines. Plain text files of this stand-in
 * (UTF-8, '|' separates fields, '#' starts a comment line):
 *
 *   ChartGIS/Export/ChartAreaIndex.rec   <id>|<areaNo>|<name>|<south>|<west>|<north>|<east>|<status>
 *       status 0 = not downloaded, 1 = picked for download, 8 = installed; an area whose
 *       Export/<areaNo>.002 (its sheet records, written when the package is split) exists is
 *       reported installed. SetChartAreaStatus changes the status for this run.
 *   ChartGIS/Export/<areaNo>.003         the package's remark, one line
 *       "<id>,<areaNo>,<name>,<maketime epoch>," (the installed area's header, GetAreaIndexFromFile)
 *   ChartGIS/ChartAreaTimeList.xml       elements <Area ID="1" No="A1" Name="..." MakeTime="..."/>
 *       (the server's make times, GetAreaIndexFromUpdateList)
 *   ChartGIS/Graphics/tideval.dat        PORT|<name>|<lat>|<lon>|<mean level cm>
 *                                        CONST|<M2|S2|N2|K2|K1|O1|P1|Q1>|<amplitude cm>|<phase deg>
 *       height(t) = mean + sum A cos(speed * hours since 2000-01-01 00:00 UTC - phase), in cm.
 *   ChartGIS/Graphics/chinafishrect.dat  <name>|<south>|<west>|<north>|<east>   (fishing squares,
 *       each also split 3x3 into sub-cells 1..9 numbered row by row from the north-west)
 *   ChartGIS/Graphics/fishline.dat       <id>|<group 0 or 2-5>|<width dp>|<RRGGBB>|<label>|<lat,lon ...>
 *       a line of group 2-5 is drawn while the flag of its group is on (SetFishLineShowFlag);
 *       group 0 is a user data line (自定义数据线), always drawn.
 */
#include "navchart.h"

static int file_exists(const char *p)
{
    FILE *f = fopen(p, "rb");
    if (!f) return 0;
    fclose(f);
    return 1;
}

/* ================================================================== chart areas */

typedef struct {
    int id, status, override;
    char no[32], name[128];
    double s, w, n, e;
} Area;

static Area *areas;
static int nareas, areas_loaded;
static int area_overlay;

static void load_areas(void)
{
    if (areas_loaded || !g.gis[0]) return;
    areas_loaded = 1;
    char path[800], line[1024];
    snprintf(path, sizeof path, "%s/Export/ChartAreaIndex.rec", g.gis);
    FILE *fp = fopen(path, "rb");
    if (!fp) return;
    while (fgets(line, sizeof line, fp)) {
        char *s = trim(line);
        if (!*s || *s == '#') continue;
        char *f[8];
        if (split_bar(s, f, 8) < 8) continue;
        Area *t = realloc(areas, (size_t)(nareas + 1) * sizeof *t);
        if (!t) break;
        areas = t;
        Area *a = &areas[nareas++];
        memset(a, 0, sizeof *a);
        a->id = atoi(f[0]);
        snprintf(a->no, sizeof a->no, "%s", f[1]);
        snprintf(a->name, sizeof a->name, "%s", f[2]);
        a->s = nc_atof(f[3]); a->w = nc_atof(f[4]); a->n = nc_atof(f[5]); a->e = nc_atof(f[6]);
        a->status = atoi(f[7]);
        a->override = -1;
    }
    fclose(fp);
}

static int area_status(const Area *a)
{
    if (a->override >= 0) return a->override;
    char p[800];
    snprintf(p, sizeof p, "%s/Export/%s.002", g.gis, a->no);
    return file_exists(p) ? 8 : a->status;
}

static int area_count(void) { LOCK(); nc_ensure_init(); load_areas(); int n = nareas; UNLOCK(); return n; }

NCF(jint, ChartArea, GetChartAreaListCount)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return area_count(); }
NCF(jint, ChartDraw, GetChartAreaListCount)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return area_count(); }

NCF(void, ChartArea, StartDrawChartAreaIndex)(JNIEnv *env, jobject thiz, jboolean b, jfloat off)
{ (void)env; (void)thiz; LOCK(); area_overlay = b ? 1 : 0; g.areaOverlay = area_overlay; g.areaOffsetY = off; UNLOCK(); }

/* SetChartAreaStatus(int areaID, int status) */
NCF(void, ChartArea, SetChartAreaStatus)(JNIEnv *env, jobject thiz, jint id, jint st)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init(); load_areas();
    for (int i = 0; i < nareas; i++) if (areas[i].id == id) areas[i].override = st;
    UNLOCK();
}

static jstring area_str(JNIEnv *env, int i, int name)
{
    char b[128] = "";
    LOCK(); nc_ensure_init(); load_areas();
    if (i >= 0 && i < nareas) snprintf(b, sizeof b, "%s", name ? areas[i].name : areas[i].no);
    UNLOCK();
    return nc_str(env, b);
}
NCF(jstring, ChartArea, GetChartAreaNoByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_str(env, i, 0); }
NCF(jstring, ChartArea, GetChartAreaNameByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_str(env, i, 1); }

/* {live 1 / -1, id, display status} */
static jintArray area_status_arr(JNIEnv *env, int i)
{
    int v[3] = {-1, -1, 0};
    LOCK(); nc_ensure_init(); load_areas();
    if (i >= 0 && i < nareas) { v[0] = 1; v[1] = areas[i].id; v[2] = area_status(&areas[i]); }
    UNLOCK();
    return nc_ints(env, v, 3);
}
NCF(jintArray, ChartArea, GetChartAreaStatusByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_status_arr(env, i); }
NCF(jintArray, ChartDraw, GetChartAreaStatusByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_status_arr(env, i); }

/* {0, west, north, east, south} */
static jfloatArray area_rect(JNIEnv *env, int i)
{
    float v[5] = {0, 0, 0, 0, 0};
    LOCK(); nc_ensure_init(); load_areas();
    if (i >= 0 && i < nareas) { v[1] = (float)areas[i].w; v[2] = (float)areas[i].n; v[3] = (float)areas[i].e; v[4] = (float)areas[i].s; }
    UNLOCK();
    return nc_floats(env, v, 5);
}
NCF(jfloatArray, ChartArea, GetChartAreaRectByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_rect(env, i); }
NCF(jfloatArray, ChartDraw, GetChartAreaRectByIndex)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return area_rect(env, i); }

/* header of an installed area: Export/<areaNo>.003 (the .002 holds raw 176-byte sheet records) */
NCF(jstring, ChartArea, GetAreaIndexFromFile)(JNIEnv *env, jobject thiz, jstring sNo)
{
    (void)thiz;
    char *no = nc_cstr(env, sNo);
    char out[400] = "";
    LOCK(); nc_ensure_init();
    if (g.gis[0] && no[0] && !strchr(no, '/')) {
        char p[800], line[400];
        snprintf(p, sizeof p, "%s/Export/%s.003", g.gis, no);
        FILE *f = fopen(p, "rb");
        if (f) {
            while (fgets(line, sizeof line, f)) {
                char *s = trim(line);
                if (!*s || *s == '#') continue;
                size_t L = strlen(s);
                snprintf(out, sizeof out, "%s%s", s, (L && s[L - 1] == ',') ? "" : ",");
                break;
            }
            fclose(f);
        }
    }
    UNLOCK();
    free(no);
    return nc_str(env, out);
}

static int xml_attr(const char *el, const char *name, char *out, size_t n)
{
    char key[40];
    snprintf(key, sizeof key, " %s=\"", name);
    const char *p = strstr(el, key);
    if (!p) return 0;
    p += strlen(key);
    const char *e = strchr(p, '"');
    if (!e) return 0;
    snprintf(out, n, "%.*s", (int)(e - p), p);
    return 1;
}

/* the server's make time for an area: ChartGIS/ChartAreaTimeList.xml */
NCF(jstring, ChartArea, GetAreaIndexFromUpdateList)(JNIEnv *env, jobject thiz, jstring sNo)
{
    (void)thiz;
    char *no = nc_cstr(env, sNo);
    char out[400] = "";
    LOCK(); nc_ensure_init();
    char p[800];
    snprintf(p, sizeof p, "%s/ChartAreaTimeList.xml", g.gis);
    FILE *f = g.gis[0] ? fopen(p, "rb") : NULL;
    if (f) {
        fseek(f, 0, SEEK_END);
        long L = ftell(f);
        fseek(f, 0, SEEK_SET);
        char *x = (L > 0 && L < 4 * 1024 * 1024) ? malloc((size_t)L + 1) : NULL;
        if (x) {
            L = (long)fread(x, 1, (size_t)L, f);
            x[L] = 0;
            for (char *el = strstr(x, "<Area"); el; el = strstr(el + 5, "<Area")) {
                char *end = strchr(el, '>');
                if (!end) break;
                char save = end[1];
                end[1] = 0;
                char vno[64], vid[32] = "0", vname[128] = "", vt[32] = "";
                if (xml_attr(el, "No", vno, sizeof vno) && !strcmp(vno, no) && xml_attr(el, "MakeTime", vt, sizeof vt)) {
                    xml_attr(el, "ID", vid, sizeof vid);
                    xml_attr(el, "Name", vname, sizeof vname);
                    snprintf(out, sizeof out, "%s,%s,%s,%s,", vid, vno, vname, vt);
                    end[1] = save;
                    break;
                }
                end[1] = save;
            }
            free(x);
        }
        fclose(f);
    }
    UNLOCK();
    free(no);
    return nc_str(env, out);
}

static int area_at(int x, int y)
{
    double lat, lon;
    proj_pt2geo(x, y, &lat, &lon);
    for (int i = 0; i < nareas; i++)
        if (lat >= areas[i].s && lat <= areas[i].n && lon >= areas[i].w && lon <= areas[i].e) return i;
    return -1;
}

/* index of the area under (mx,my) when zooming in past dMapMin would enter it (not installed) */
NCF(jint, ChartArea, CheckZoomIntoChartArea)(JNIEnv *env, jobject thiz, jfloat dMapMin, jint mx, jint my)
{
    (void)env; (void)thiz; (void)dMapMin;
    LOCK(); nc_ensure_init(); load_areas();
    int i = area_at(mx, my);
    if (i >= 0 && area_status(&areas[i]) == 8) i = -1;
    UNLOCK();
    return i;
}

/* CheckInChartAreaList(int screenX, int screenY) */
NCF(jint, ChartArea, CheckInChartAreaList)(JNIEnv *env, jobject thiz, jint x, jint y)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init(); load_areas();
    int i = area_at(x, y);
    UNLOCK();
    return i;
}

/* ================================================================== tides */

typedef struct { char name[96]; double lat, lon, z0; int nc; double amp[8], ph[8], spd[8]; } Port;
static Port *ports;
static int nports, ports_loaded;

static const struct { const char *n; double speed; } constituents[] = {
    {"M2", 28.9841042}, {"S2", 30.0}, {"N2", 28.4397295}, {"K2", 30.0821373},
    {"K1", 15.0410686}, {"O1", 13.9430356}, {"P1", 14.9589314}, {"Q1", 13.3986609}, {NULL, 0}};

static void load_ports(void)
{
    if (ports_loaded || !g.gis[0]) return;
    ports_loaded = 1;
    char path[800], line[512];
    snprintf(path, sizeof path, "%s/Graphics/tideval.dat", g.gis);
    FILE *fp = fopen(path, "rb");
    if (!fp) return;
    while (fgets(line, sizeof line, fp)) {
        char *s = trim(line);
        if (!*s || *s == '#') continue;
        char *f[6];
        int n = split_bar(s, f, 6);
        if (!strcasecmp(f[0], "PORT") && n >= 5) {
            Port *t = realloc(ports, (size_t)(nports + 1) * sizeof *t);
            if (!t) break;
            ports = t;
            Port *p = &ports[nports++];
            memset(p, 0, sizeof *p);
            snprintf(p->name, sizeof p->name, "%s", f[1]);
            p->lat = nc_atof(f[2]); p->lon = nc_atof(f[3]); p->z0 = nc_atof(f[4]);
        } else if (!strcasecmp(f[0], "CONST") && n >= 4 && nports > 0) {
            Port *p = &ports[nports - 1];
            for (int k = 0; constituents[k].n; k++)
                if (!strcasecmp(f[1], constituents[k].n) && p->nc < 8) {
                    p->spd[p->nc] = constituents[k].speed;
                    p->amp[p->nc] = nc_atof(f[2]);
                    p->ph[p->nc] = nc_atof(f[3]);
                    p->nc++;
                }
        }
    }
    fclose(fp);
}

NCF(jint, TideValue, GetPortNameIndexCount)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); load_ports(); int n = nports; UNLOCK(); return n; }

NCF(jstring, TideValue, GetPortNameByIndex)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char b[96] = "";
    LOCK(); nc_ensure_init(); load_ports();
    if (i >= 0 && i < nports) snprintf(b, sizeof b, "%s", ports[i].name);
    UNLOCK();
    return nc_str(env, b);
}

/* {1, x, y} or {-1, 0, 0} */
NCF(jintArray, TideValue, GetTidePortByIndex)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    int v[3] = {-1, 0, 0};
    LOCK(); nc_ensure_init(); load_ports();
    if (i >= 0 && i < nports) { v[0] = 1; proj_geo2pti(ports[i].lat, ports[i].lon, &v[1], &v[2]); }
    UNLOCK();
    return nc_ints(env, v, 3);
}

NCF(jint, TideValue, checkInTidePort)(JNIEnv *env, jobject thiz, jint x, jint y, jfloat r)
{
    (void)env; (void)thiz;
    int hit = -1;
    LOCK(); nc_ensure_init(); load_ports();
    for (int i = 0; i < nports && hit < 0; i++) {
        double px, py;
        proj_geo2pt(ports[i].lat, ports[i].lon, &px, &py);
        if ((px - x) * (px - x) + (py - y) * (py - y) <= (double)r * r) hit = i;
    }
    UNLOCK();
    return hit;
}

/* tide height in cm at epoch seconds t */
NCF(jfloat, TidePhotoView, GetTide)(JNIEnv *env, jobject thiz, jint port, jint t)
{
    (void)env; (void)thiz;
    float h = 0;
    LOCK(); nc_ensure_init(); load_ports();
    if (port >= 0 && port < nports) {
        Port *p = &ports[port];
        double hours = ((double)t - 946684800.0) / 3600.0;
        double v = p->z0;
        for (int k = 0; k < p->nc; k++) v += p->amp[k] * cos(DEG2RAD(fmod(p->spd[k] * hours, 360.0) - p->ph[k]));
        h = (float)v;
    }
    UNLOCK();
    return h;
}

/* ================================================================== fishing areas and lines */

typedef struct { char name[32]; double s, w, n, e; } FishArea;
typedef struct { int id, group, width, colour; char label[128]; int n; double *lat, *lon; } FishLine;
static FishArea *fareas;
static int nfareas;
static FishLine *flines;
static int nflines, fish_loaded;

static void load_fish(void)
{
    if (fish_loaded || !g.gis[0]) return;
    fish_loaded = 1;
    char path[800];
    static char line[16384];
    snprintf(path, sizeof path, "%s/Graphics/chinafishrect.dat", g.gis);
    FILE *fp = fopen(path, "rb");
    if (fp) {
        while (fgets(line, sizeof line, fp)) {
            char *s = trim(line);
            if (!*s || *s == '#') continue;
            char *f[5];
            if (split_bar(s, f, 5) < 5 || !f[0][0] || strchr(f[0], ',')) continue;
            FishArea *t = realloc(fareas, (size_t)(nfareas + 1) * sizeof *t);
            if (!t) break;
            fareas = t;
            FishArea *a = &fareas[nfareas++];
            snprintf(a->name, sizeof a->name, "%s", f[0]);
            a->s = nc_atof(f[1]); a->w = nc_atof(f[2]); a->n = nc_atof(f[3]); a->e = nc_atof(f[4]);
        }
        fclose(fp);
    }
    snprintf(path, sizeof path, "%s/Graphics/fishline.dat", g.gis);
    fp = fopen(path, "rb");
    if (fp) {
        while (fgets(line, sizeof line, fp)) {
            char *s = trim(line);
            if (!*s || *s == '#') continue;
            char *f[6];
            if (split_bar(s, f, 6) < 6) continue;
            FishLine fl;
            memset(&fl, 0, sizeof fl);
            fl.id = atoi(f[0]);
            fl.group = atoi(f[1]);
            fl.width = atoi(f[2]);
            fl.colour = (int)strtol(f[3], NULL, 16);
            snprintf(fl.label, sizeof fl.label, "%s", f[4]);
            for (char *c = fl.label; *c; c++) if (*c == ',') *c = ' ';
            int cap = 0;
            char *save = NULL;
            for (char *tok = strtok_r(f[5], " \t", &save); tok; tok = strtok_r(NULL, " \t", &save)) {
                char *c = strchr(tok, ',');
                if (!c) continue;
                *c = 0;
                if (fl.n >= cap) {
                    cap = cap ? cap * 2 : 16;
                    double *a = realloc(fl.lat, (size_t)cap * sizeof(double));
                    if (!a) break;
                    fl.lat = a;
                    a = realloc(fl.lon, (size_t)cap * sizeof(double));
                    if (!a) break;
                    fl.lon = a;
                }
                fl.lat[fl.n] = nc_atof(tok);
                fl.lon[fl.n] = nc_atof(c + 1);
                fl.n++;
            }
            if (fl.id <= 0 || fl.n < 2) { free(fl.lat); free(fl.lon); continue; }
            FishLine *t = realloc(flines, (size_t)(nflines + 1) * sizeof *t);
            if (!t) { free(fl.lat); free(fl.lon); break; }
            flines = t;
            flines[nflines++] = fl;
        }
        fclose(fp);
    }
}

static int view_overlap(double s, double w, double n, double e)
{
    double la[4], lo[4];
    proj_pt2geo(0, 0, &la[0], &lo[0]);
    proj_pt2geo(g.W, 0, &la[1], &lo[1]);
    proj_pt2geo(0, g.H, &la[2], &lo[2]);
    proj_pt2geo(g.W, g.H, &la[3], &lo[3]);
    double vs = la[0], vn = la[0], vw = lo[0], ve = lo[0];
    for (int i = 1; i < 4; i++) {
        if (la[i] < vs) vs = la[i];
        if (la[i] > vn) vn = la[i];
        if (lo[i] < vw) vw = lo[i];
        if (lo[i] > ve) ve = lo[i];
    }
    return !(n < vs || s > vn || e < vw || w > ve);
}

/* "count,name1,name2,...," of the fishing squares in view */
NCF(jstring, ChartDraw, GetFishAreaListString)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init(); load_fish();
    size_t cap = 32 + (size_t)nfareas * 34;
    char *b = malloc(cap), *names = malloc(cap);
    int cnt = 0;
    if (b && names) {
        names[0] = 0;
        size_t o = 0;
        for (int i = 0; i < nfareas; i++) {
            if (!view_overlap(fareas[i].s, fareas[i].w, fareas[i].n, fareas[i].e)) continue;
            o += (size_t)snprintf(names + o, cap - o, "%s,", fareas[i].name);
            cnt++;
        }
        snprintf(b, cap, "%d,%s", cnt, names);
    }
    UNLOCK();
    jstring s = nc_str(env, b ? b : "0,");
    free(b); free(names);
    return s;
}

/* corners NW, NE, SW, SE and the centre of square `name`, cell 0 = whole, 1..9 = 3x3 cells */
NCF(jintArray, ChartDraw, GetFishAreaRect)(JNIEnv *env, jobject thiz, jstring name, jint cell)
{
    (void)thiz;
    char *nm = nc_cstr(env, name);
    int v[10] = {0};
    LOCK(); nc_ensure_init(); load_fish();
    for (int i = 0; i < nfareas; i++) {
        if (strcmp(fareas[i].name, nm)) continue;
        double s = fareas[i].s, w = fareas[i].w, n = fareas[i].n, e = fareas[i].e;
        if (cell >= 1 && cell <= 9) {
            int row = (cell - 1) / 3, col = (cell - 1) % 3;
            double dl = (n - s) / 3, dw = (e - w) / 3;
            n = fareas[i].n - row * dl; s = n - dl;
            w = fareas[i].w + col * dw; e = w + dw;
        }
        proj_geo2pti(n, w, &v[0], &v[1]);
        proj_geo2pti(n, e, &v[2], &v[3]);
        proj_geo2pti(s, w, &v[4], &v[5]);
        proj_geo2pti(s, e, &v[6], &v[7]);
        proj_geo2pti((s + n) / 2, (w + e) / 2, &v[8], &v[9]);
        break;
    }
    UNLOCK();
    free(nm);
    return nc_ints(env, v, 10);
}

/* "name-cell" of the fishing square under a screen point */
NCF(jstring, ChartDraw, CheckInFishArea)(JNIEnv *env, jobject thiz, jint x, jint y)
{
    (void)thiz;
    char b[48] = "";
    LOCK(); nc_ensure_init(); load_fish();
    double lat, lon;
    proj_pt2geo(x, y, &lat, &lon);
    for (int i = 0; i < nfareas; i++) {
        FishArea *a = &fareas[i];
        if (lat < a->s || lat > a->n || lon < a->w || lon > a->e) continue;
        int row = (int)((a->n - lat) / ((a->n - a->s) / 3)), col = (int)((lon - a->w) / ((a->e - a->w) / 3));
        if (row > 2) row = 2;
        if (col > 2) col = 2;
        snprintf(b, sizeof b, "%s-%d", a->name, row * 3 + col + 1);
        break;
    }
    UNLOCK();
    return nc_str(env, b);
}

/* flag 0 = all four groups (2..5) at once, else the group's flag */
NCF(void, ChartDraw, SetFishLineShowFlag)(JNIEnv *env, jobject thiz, jint n, jboolean a, jboolean b, jboolean c, jboolean d)
{
    (void)env; (void)thiz;
    LOCK();
    if (n == 0) { g.fishFlag[2] = a; g.fishFlag[3] = b; g.fishFlag[4] = c; g.fishFlag[5] = d; }
    else if (n >= 2 && n <= 7) g.fishFlag[n] = a ? 1 : 0;
    UNLOCK();
}

NCF(jboolean, ChartDraw, GetFishLineShowFlag)(JNIEnv *env, jobject thiz, jint n)
{
    (void)env; (void)thiz;
    LOCK();
    int r = 0;
    if (n == 0) for (int i = 2; i <= 5; i++) r |= g.fishFlag[i];
    else if (n >= 2 && n <= 7) r = g.fishFlag[n];
    UNLOCK();
    return r ? JNI_TRUE : JNI_FALSE;
}

static int fline_shown(const FishLine *f) { return f->group >= 0 && f->group <= 7 && g.fishFlag[f->group]; }
static int uline_shown(const FishLine *f) { return f->group == 0; }

/* {count, id...} of the shown lines - never empty */
static jintArray line_ids(JNIEnv *env, int (*shown)(const FishLine *))
{
    IntBuf b = {0};
    LOCK(); nc_ensure_init(); load_fish();
    ib_push(&b, 0);
    for (int i = 0; i < nflines; i++) if (shown(&flines[i])) { ib_push(&b, flines[i].id); if (b.v) b.v[0]++; }
    UNLOCK();
    if (!b.v) { int z = 0; return nc_ints(env, &z, 1); }
    return ib_take(env, &b);
}

NCF(jintArray, ChartDraw, GetFishLineIDArray)(JNIEnv *env, jobject thiz)
{ (void)thiz; return line_ids(env, fline_shown); }

static FishLine *fline_by_id(int id)
{
    for (int i = 0; i < nflines; i++) if (flines[i].id == id) return &flines[i];
    return NULL;
}

/* "0,widthDp,RRGGBB,count,x,y,...," */
NCF(jstring, ChartDraw, GetFishLineString)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    LOCK(); nc_ensure_init(); load_fish();
    FishLine *f = fline_by_id(id);
    char *b = NULL;
    if (f) {
        size_t cap = 64 + (size_t)f->n * 26;
        b = malloc(cap);
        if (b) {
            size_t o = (size_t)snprintf(b, cap, "0,%d,%d,%d,", f->width, f->colour, f->n);
            for (int i = 0; i < f->n; i++) {
                int x, y;
                proj_geo2pti(f->lat[i], f->lon[i], &x, &y);
                o += (size_t)snprintf(b + o, cap - o, "%d,%d,", x, y);
            }
        }
    }
    UNLOCK();
    jstring s = nc_str(env, b ? b : "");
    free(b);
    return s;
}

/* {id, segment, x, y} of the first shown line within r px; {0,0,0,0} = miss */
static jintArray line_hit(JNIEnv *env, int (*shown)(const FishLine *), jint x, jint y, jfloat r)
{
    int v[4] = {0, 0, 0, 0};
    LOCK(); nc_ensure_init(); load_fish();
    for (int i = 0; i < nflines && !v[0]; i++) {
        FishLine *f = &flines[i];
        if (!shown(f)) continue;
        for (int k = 0; k + 1 < f->n; k++) {
            double ax, ay, bx, by;
            proj_geo2pt(f->lat[k], f->lon[k], &ax, &ay);
            proj_geo2pt(f->lat[k + 1], f->lon[k + 1], &bx, &by);
            double dx = bx - ax, dy = by - ay, L2 = dx * dx + dy * dy;
            double t = L2 > 0 ? ((x - ax) * dx + (y - ay) * dy) / L2 : 0;
            if (t < 0) t = 0;
            if (t > 1) t = 1;
            double qx = ax + t * dx, qy = ay + t * dy;
            if ((qx - x) * (qx - x) + (qy - y) * (qy - y) <= (double)r * r) {
                v[0] = f->id; v[1] = k; v[2] = nc_ir(qx); v[3] = nc_ir(qy);
                break;
            }
        }
    }
    UNLOCK();
    return nc_ints(env, v, 4);
}

NCF(jintArray, ChartDraw, CheckInFishLine)(JNIEnv *env, jobject thiz, jint x, jint y, jfloat r)
{ (void)thiz; return line_hit(env, fline_shown, x, y, r); }

/* "id,RRGGBB,label," for the info bubble */
NCF(jstring, Infor, GetFishLineInfoByID)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    char b[200] = "";
    LOCK(); nc_ensure_init(); load_fish();
    FishLine *f = fline_by_id(id);
    if (f) snprintf(b, sizeof b, "%d,%d,%s,", f->id, f->colour, f->label);
    UNLOCK();
    return nc_str(env, b);
}

/* user data lines: the group 0 records of fishline.dat, same formats as the fishing lines */
NCF(jintArray, ChartDraw, GetUserDataLineIDArray)(JNIEnv *env, jobject thiz)
{ (void)thiz; return line_ids(env, uline_shown); }
NCF(jstring, ChartDraw, GetUserDataLineString)(JNIEnv *env, jobject thiz, jint i)
{ return NC(ChartDraw, GetFishLineString)(env, thiz, i); }
NCF(jintArray, ChartDraw, CheckInUserDataLine)(JNIEnv *env, jobject thiz, jint x, jint y, jfloat r)
{ (void)thiz; return line_hit(env, uline_shown, x, y, r); }
NCF(jstring, Infor, GetUserDataLineInfoByID)(JNIEnv *env, jobject thiz, jint i)
{ return NC(Infor, GetFishLineInfoByID)(env, thiz, i); }

/* Forget loaded data so the files are read again from the (new) work directory. */
void extras_init(void)
{
    free(areas); areas = NULL; nareas = 0; areas_loaded = 0;
    free(ports); ports = NULL; nports = 0; ports_loaded = 0;
    free(fareas); fareas = NULL; nfareas = 0;
    for (int i = 0; i < nflines; i++) { free(flines[i].lat); free(flines[i].lon); }
    free(flines); flines = NULL; nflines = 0; fish_loaded = 0;
}
