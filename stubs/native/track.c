/*
 * track.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Own-ship track recording and the track natives: the track file list, opened old tracks,
 * hit tests, track dots for the info bubbles, and the voyage ("历史航迹") over a date range.
 *
 * Track files: ChartGIS/Track/<fileTime>.POS, fileTime = epoch seconds of the first dot (the
 * track's identifier, GetTrackFileIndex[1]). One dot per line, written through on every dot
 * (open-append-close, so a restore that replaces Track/ does no harm):
 *     time,lat,lon,sogKn,cogDeg,heading\r\n          (heading 511 = not available)
 * A new file starts on a new UTC day or after a gap of more than one hour.
 * Special track IDs: 1 = the live track (GetCurShipTrack), 2 = the recent fixes
 * (GetCurShipLastTrack), 3 = the own-ship position itself.
 */
#include "navchart.h"
#include <dirent.h>
#include <sys/stat.h>

#define MAX_LIVE 20000
#define LAST_FIXES 10
#define GAP_NEW_FILE 3600

typedef struct {
    int ft;             /* file time (id) */
    char name[64];
    int t0, t1;         /* first and last dot time */
    int dist100;        /* distance in 1/100 NM */
    long mtime, size;   /* cache key */
} TrackEntry;

typedef struct { int ft; TrackDot *d; int n; } OpenTrack;

static TrackDot *live;          /* live track (file cur_ft) */
static int nlive, caplive;
static int cur_ft;              /* file time of the file being written, 0 = none */
static TrackDot lastfix[LAST_FIXES];
static int nlast;
static TrackEntry *list;
static int nlist;
static OpenTrack *opened;
static int nopened;
static TrackDot *voy;           /* voyage dots */
static int nvoy;
static TrackDot *cache_d;       /* last track file read on demand */
static int cache_n, cache_ft;

static void track_path(char *buf, size_t n, const char *name)
{
    snprintf(buf, n, "%s/Track/%s", g.gis, name);
}

/* parse one file; returns dots (malloc'd) */
static int read_dots(const char *path, TrackDot **out)
{
    *out = NULL;
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    int n = 0, cap = 0;
    TrackDot *d = NULL;
    char line[256];
    while (fgets(line, sizeof line, f)) {
        char *fld[6];
        int k = 0;
        char *p = line;
        fld[k++] = p;
        for (; *p && k < 6; p++) if (*p == ',') { *p = 0; fld[k++] = p + 1; }
        if (k < 3) continue;
        TrackDot t;
        t.time = (int)strtol(fld[0], NULL, 10);
        t.lat = nc_atof(fld[1]);
        t.lon = nc_atof(fld[2]);
        t.sog = k > 3 ? (float)nc_atof(fld[3]) : 0;
        t.cog = k > 4 ? (float)nc_atof(fld[4]) : 0;
        t.heading = k > 5 ? (int)strtol(fld[5], NULL, 10) : 511;
        if (t.time <= 0 || fabs(t.lat) > 90 || fabs(t.lon) > 180) continue;
        if (n >= cap) {
            cap = cap ? cap * 2 : 256;
            TrackDot *nd = realloc(d, (size_t)cap * sizeof *d);
            if (!nd) break;
            d = nd;
        }
        d[n++] = t;
    }
    fclose(f);
    *out = d;
    return n;
}

int track_load_file_dots(int ft, TrackDot **out)
{
    char name[64], path[800];
    *out = NULL;
    if (ft == 1 || (ft == cur_ft && ft > 0)) {
        if (nlive == 0) return 0;
        *out = malloc((size_t)nlive * sizeof(TrackDot));
        if (!*out) return 0;
        memcpy(*out, live, (size_t)nlive * sizeof(TrackDot));
        return nlive;
    }
    if (ft == 2) {
        if (!nlast) return 0;
        *out = malloc((size_t)nlast * sizeof(TrackDot));
        if (!*out) return 0;
        memcpy(*out, lastfix, (size_t)nlast * sizeof(TrackDot));
        return nlast;
    }
    snprintf(name, sizeof name, "%d.POS", ft);
    track_path(path, sizeof path, name);
    return read_dots(path, out);
}

static double dots_dist_nm(const TrackDot *d, int n)
{
    double s = 0;
    for (int i = 1; i < n; i++) s += geo_dist_m(d[i - 1].lat, d[i - 1].lon, d[i].lat, d[i].lon);
    return s / NM;
}

static int cmp_entry(const void *a, const void *b)
{
    const TrackEntry *x = a, *y = b;
    return (x->ft > y->ft) - (x->ft < y->ft);
}

/* Rescan ChartGIS/Track for <fileTime>.POS files (restores may add or remove files). */
static void rescan(void)
{
    char dir[700];
    snprintf(dir, sizeof dir, "%s/Track", g.gis);
    DIR *dp = opendir(dir);
    TrackEntry *nl = NULL;
    int nn = 0, cap = 0;
    if (dp) {
        struct dirent *de;
        while ((de = readdir(dp))) {
            const char *nm = de->d_name;
            size_t L = strlen(nm);
            if (L < 5 || L > 40 || strcasecmp(nm + L - 4, ".POS") != 0) continue;
            char *end;
            long ft = strtol(nm, &end, 10);
            if (end != nm + L - 4 || ft <= 3) continue;
            char path[800];
            track_path(path, sizeof path, nm);
            struct stat st;
            if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) continue;
            if (nn >= cap) {
                cap = cap ? cap * 2 : 32;
                TrackEntry *t = realloc(nl, (size_t)cap * sizeof *t);
                if (!t) break;
                nl = t;
            }
            TrackEntry *e = &nl[nn];
            memset(e, 0, sizeof *e);
            e->ft = (int)ft;
            snprintf(e->name, sizeof e->name, "%s", nm);
            e->mtime = (long)st.st_mtime;
            e->size = (long)st.st_size;
            /* reuse the cached summary when the file did not change */
            int found = 0;
            for (int i = 0; i < nlist; i++)
                if (list[i].ft == e->ft && list[i].mtime == e->mtime && list[i].size == e->size) {
                    *e = list[i]; found = 1; break;
                }
            if (!found) {
                TrackDot *d;
                int n = read_dots(path, &d);
                if (n > 0) {
                    e->t0 = d[0].time; e->t1 = d[n - 1].time;
                    e->dist100 = nc_ir(dots_dist_nm(d, n) * 100);
                } else { e->t0 = e->t1 = e->ft; e->dist100 = 0; }
                free(d);
            }
            nn++;
        }
        closedir(dp);
    }
    free(list);
    list = nl;
    nlist = nn;
    if (nlist > 1) qsort(list, (size_t)nlist, sizeof *list, cmp_entry);
}

static void live_push(const TrackDot *d)
{
    if (nlive >= MAX_LIVE) {
        memmove(live, live + MAX_LIVE / 10, (size_t)(nlive - MAX_LIVE / 10) * sizeof *live);
        nlive -= MAX_LIVE / 10;
    }
    if (nlive >= caplive) {
        int nc = caplive ? caplive * 2 : 256;
        TrackDot *t = realloc(live, (size_t)nc * sizeof *t);
        if (!t) return;
        live = t; caplive = nc;
    }
    live[nlive++] = *d;
}

void track_init(void)
{
    nlive = 0; cur_ft = 0; nlast = 0;
    rescan();
    /* continue the newest file if its last dot is recent and of the same UTC day */
    if (nlist > 0) {
        TrackEntry *e = &list[nlist - 1];
        time_t now = time(NULL);
        if (now - e->t1 < GAP_NEW_FILE && now / 86400 == e->t1 / 86400) {
            TrackDot *d;
            int n = track_load_file_dots(e->ft, &d);
            for (int i = 0; i < n; i++) live_push(&d[i]);
            free(d);
            if (n > 0) cur_ft = e->ft;
        }
    }
}

void track_exit(void) { /* everything is written through */ }

/* Called for every accepted own-ship fix (recent-fix dots), thinned ones included. */
void track_note_fix(const TrackDot *d)
{
    if (nlast >= LAST_FIXES) { memmove(lastfix, lastfix + 1, (LAST_FIXES - 1) * sizeof *lastfix); nlast--; }
    lastfix[nlast++] = *d;
}

/* Appends a dot to the live track and to the current track file. */
void track_append_dot(const TrackDot *d)
{
    if (nlive > 0) {
        const TrackDot *l = &live[nlive - 1];
        if (d->time - l->time > GAP_NEW_FILE || d->time / 86400 != l->time / 86400 || d->time < l->time) {
            nlive = 0;
            cur_ft = 0;
        }
    }
    if (!cur_ft) cur_ft = d->time > 3 ? d->time : (int)time(NULL);
    live_push(d);
    if (!g.gis[0]) return;
    char name[64], path[800], line[160];
    snprintf(name, sizeof name, "%d.POS", cur_ft);
    track_path(path, sizeof path, name);
    FILE *f = fopen(path, "ab");
    if (!f) {
        char dir[700];
        snprintf(dir, sizeof dir, "%s/Track", g.gis);
        nc_mkdirs(dir);
        f = fopen(path, "ab");
    }
    if (f) {
        nc_fmt_c(line, sizeof line, "%d,%.6f,%.6f,%.1f,%.1f,%d\r\n", d->time, d->lat, d->lon, d->sog, d->cog, d->heading);
        fputs(line, f);
        fclose(f);
    }
}

/* The last recorded dot of the live track, NULL if none. */
const TrackDot *track_last_dot(void) { return nlive ? &live[nlive - 1] : NULL; }

/* Track dots near a time (for GetLastPositionByTime): the last dot with time <= t. */
int track_dot_at_time(int t, TrackDot *out)
{
    for (int i = nlive - 1; i >= 0; i--)
        if (live[i].time <= t) { *out = live[i]; return 1; }
    return 0;
}

/* ------------------------------------------------------------------ helpers for natives */

static jintArray dots_to_points(JNIEnv *env, const TrackDot *d, int n)
{
    IntBuf b = {0};
    for (int i = 0; i < n; i++) {
        int x, y;
        proj_geo2pti(d[i].lat, d[i].lon, &x, &y);
        ib_push2(&b, x, y);
    }
    return ib_take(env, &b);
}

static int dot_hit(const TrackDot *d, int n, int mx, int my, float r)
{
    double r2 = (double)r * r;
    for (int i = 0; i < n; i++) {
        double x, y;
        proj_geo2pt(d[i].lat, d[i].lon, &x, &y);
        if ((x - mx) * (x - mx) + (y - my) * (y - my) <= r2) return i;
    }
    return -1;
}

static void dot_record(const TrackDot *d, int idx, float v[6], int voyage)
{
    v[0] = 1; v[1] = (float)idx; v[2] = (float)d->lat; v[3] = (float)d->lon; v[4] = d->sog;
    int c = nc_ir(d->cog) % 360;
    if (!voyage && d->heading > 0 && d->heading < 360) v[5] = (float)(d->heading * 360 + c);
    else v[5] = (float)c;
}

/* Finds dot `dot` of track `ft` (1/2/3/opened/file); returns 1 and fills *out. */
static int find_dot(int ft, int dot, TrackDot *out)
{
    if (dot < 0) return 0;
    if (ft == 3) {
        if (!g_own.valid) return 0;
        out->time = g_own.time; out->lat = g_own.lat; out->lon = g_own.lon;
        out->sog = g_own.sog; out->cog = g_own.cog; out->heading = g_own.heading;
        return 1;
    }
    if (ft == 1 || (ft == cur_ft && ft > 3)) { if (dot < nlive) { *out = live[dot]; return 1; } return 0; }
    if (ft == 2) { if (dot < nlast) { *out = lastfix[dot]; return 1; } return 0; }
    for (int i = 0; i < nopened; i++)
        if (opened[i].ft == ft) {
            if (dot < opened[i].n) { *out = opened[i].d[dot]; return 1; }
            return 0;
        }
    if (ft <= 3) return 0;
    if (cache_ft != ft || !cache_d) {
        free(cache_d);
        cache_d = NULL;
        cache_n = track_load_file_dots(ft, &cache_d);
        cache_ft = ft;
    }
    if (dot < cache_n) { *out = cache_d[dot]; return 1; }
    return 0;
}

/* ------------------------------------------------------------------ natives */

NCF(jint, ChartDraw, GetTrackFileCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (g.gis[0]) rescan();
    int n = nlist;
    UNLOCK();
    return n;
}

NCF(jintArray, ChartDraw, GetTrackFileIndex)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    int v[5] = {0, 0, 0, 0, 0};
    LOCK(); nc_ensure_init();
    if (i >= 0 && i < nlist) {
        TrackEntry *e = &list[i];
        int shown = 0;
        for (int k = 0; k < nopened; k++) if (opened[k].ft == e->ft) shown = 1;
        v[0] = shown; v[1] = e->ft; v[2] = e->t0; v[3] = e->t1; v[4] = e->dist100;
    }
    UNLOCK();
    return nc_ints(env, v, 5);
}

/* Accepts a file time if one matches, else a list index. */
NCF(jstring, ChartDraw, GetTrackFileName)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    char name[64] = "";
    LOCK(); nc_ensure_init();
    if (g.gis[0] && !nlist) rescan();
    for (int i = 0; i < nlist; i++) if (list[i].ft == id) snprintf(name, sizeof name, "%s", list[i].name);
    if (!name[0] && id >= 0 && id < nlist) snprintf(name, sizeof name, "%s", list[id].name);
    UNLOCK();
    return nc_str(env, name);
}

NCF(void, ChartDraw, SetShowTrackToBack)(JNIEnv *env, jobject thiz, jboolean b)
{ (void)env; (void)thiz; LOCK(); nc_ensure_init(); g.showTrack = b ? 1 : 0; UNLOCK(); }

/* SetTrackFileIndex(boolean show, int fileTime) */
NCF(void, ChartDraw, SetTrackFileIndex)(JNIEnv *env, jobject thiz, jboolean show, jint ft)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    int idx = -1;
    for (int i = 0; i < nopened; i++) if (opened[i].ft == ft) idx = i;
    if (show && idx < 0 && ft > 3) {
        TrackDot *d;
        int n = track_load_file_dots(ft, &d);
        if (n > 0) {
            OpenTrack *t = realloc(opened, (size_t)(nopened + 1) * sizeof *t);
            if (t) { opened = t; opened[nopened].ft = ft; opened[nopened].d = d; opened[nopened].n = n; nopened++; }
            else free(d);
        } else free(d);
    } else if (!show && idx >= 0) {
        free(opened[idx].d);
        memmove(opened + idx, opened + idx + 1, (size_t)(nopened - idx - 1) * sizeof *opened);
        nopened--;
    }
    UNLOCK();
}

NCF(jintArray, ChartDraw, GetCurShipTrack)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    jintArray a = dots_to_points(env, live, nlive);
    UNLOCK();
    return a;
}

NCF(jintArray, ChartDraw, GetCurShipLastTrack)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    jintArray a = dots_to_points(env, lastfix, nlast);
    UNLOCK();
    return a;
}

static jfloatArray track_dot(JNIEnv *env, int ft, int dot)
{
    float v[6] = {-1, 0, 0, 0, 0, 0};
    TrackDot d;
    LOCK(); nc_ensure_init();
    if (find_dot(ft, dot, &d)) dot_record(&d, dot, v, 0);
    UNLOCK();
    return nc_floats(env, v, 6);
}

/* (fileTime, dotIndex) */
NCF(jfloatArray, ChartDraw, GetTrackDotFromList)(JNIEnv *env, jobject thiz, jint ft, jint dot)
{ (void)thiz; return track_dot(env, ft, dot); }
NCF(jfloatArray, Infor, GetTrackDotFromList)(JNIEnv *env, jobject thiz, jint ft, jint dot)
{ (void)thiz; return track_dot(env, ft, dot); }

NCF(jint, Infor, GetTrackDotTimeFromList)(JNIEnv *env, jobject thiz, jint ft, jint dot)
{
    (void)env; (void)thiz;
    TrackDot d;
    int t = 0;
    LOCK(); nc_ensure_init();
    if (find_dot(ft, dot, &d)) t = d.time;
    UNLOCK();
    return t;
}

/* number of dots of track `fileTime` */
NCF(jint, Infor, GetTrackDotCountFromList)(JNIEnv *env, jobject thiz, jint ft)
{
    (void)env; (void)thiz;
    int n = 0;
    LOCK(); nc_ensure_init();
    if (ft == 1) n = nlive;
    else if (ft == 2) n = nlast;
    else if (ft == 3) n = g_own.valid ? 1 : 0;
    else { TrackDot *d; n = track_load_file_dots(ft, &d); free(d); }
    UNLOCK();
    return n;
}

/* {track, dot}: 3 = own ship, 2 = recent fixes, 1 = live track, else an opened track's file time */
NCF(jintArray, ChartDraw, CheckInTrackList)(JNIEnv *env, jobject thiz, jint mx, jint my, jfloat r)
{
    (void)thiz;
    int v[2] = {-1, -1};
    LOCK(); nc_ensure_init();
    int k;
    if (g_own.valid) {
        double x, y;
        proj_geo2pt(g_own.lat, g_own.lon, &x, &y);
        if ((x - mx) * (x - mx) + (y - my) * (y - my) <= (double)r * r) { v[0] = 3; v[1] = 0; }
    }
    if (v[0] < 0 && g.showTrack && (k = dot_hit(lastfix, nlast, mx, my, r)) >= 0) { v[0] = 2; v[1] = k; }
    if (v[0] < 0 && g.showTrack && (k = dot_hit(live, nlive, mx, my, r)) >= 0) { v[0] = 1; v[1] = k; }
    for (int i = 0; v[0] < 0 && i < nopened; i++)
        if ((k = dot_hit(opened[i].d, opened[i].n, mx, my, r)) >= 0) { v[0] = opened[i].ft; v[1] = k; }
    UNLOCK();
    return nc_ints(env, v, 2);
}

NCF(jint, ChartDraw, GetOpenOldShipTrackCount)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int n = nopened; UNLOCK(); return n; }

NCF(jintArray, ChartDraw, GetOpenOldShipTrackPoint)(JNIEnv *env, jobject thiz, jint j)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    jintArray a;
    if (j >= 0 && j < nopened) {
        if (opened[j].ft == cur_ft) a = dots_to_points(env, live, nlive);
        else a = dots_to_points(env, opened[j].d, opened[j].n);
    } else a = nc_ints(env, NULL, 0);
    UNLOCK();
    return a;
}

NCF(jintArray, ChartDraw, GetOpenOldTrackFileIndex)(JNIEnv *env, jobject thiz, jint j)
{
    (void)thiz;
    int v[2] = {-1, 0};
    LOCK();
    if (j >= 0 && j < nopened) { v[0] = 1; v[1] = opened[j].ft; }
    UNLOCK();
    return nc_ints(env, v, 2);
}

/* ---- voyage: every recorded dot with start <= time <= end, sorted by time ---- */

/* stable insertion sort by time (the dots arrive almost sorted: files by file time, dots in order) */
static void sort_dots_by_time(TrackDot *d, int n)
{
    for (int i = 1; i < n; i++) {
        TrackDot t = d[i];
        int j = i - 1;
        while (j >= 0 && d[j].time > t.time) { d[j + 1] = d[j]; j--; }
        d[j + 1] = t;
    }
}

NCF(jint, ChartDraw, SetOpenVoyageTrack)(JNIEnv *env, jobject thiz, jint start, jint end)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    free(voy); voy = NULL; nvoy = 0;
    if (g.gis[0]) rescan();
    int cap = 0;
    for (int i = 0; i < nlist; i++) {
        if (list[i].t1 < start || list[i].t0 > end) continue;
        TrackDot *d;
        int n = track_load_file_dots(list[i].ft, &d);
        for (int k = 0; k < n; k++) {
            if (d[k].time < start || d[k].time > end) continue;
            if (nvoy >= cap) {
                cap = cap ? cap * 2 : 256;
                TrackDot *t = realloc(voy, (size_t)cap * sizeof *t);
                if (!t) break;
                voy = t;
            }
            voy[nvoy++] = d[k];
        }
        free(d);
    }
    sort_dots_by_time(voy, nvoy);
    int n = nvoy;
    UNLOCK();
    return n;
}

NCF(jintArray, ChartDraw, GetVoyageTrackPoint)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    jintArray a = dots_to_points(env, voy, nvoy);
    UNLOCK();
    return a;
}

NCF(jfloatArray, ChartDraw, GetVoyageTotalDisTime)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    float v[3] = {0, 0, 0};
    LOCK();
    if (nvoy > 0) {
        v[0] = 1;
        v[1] = (float)dots_dist_nm(voy, nvoy);
        v[2] = (float)(voy[nvoy - 1].time - voy[0].time);
    }
    UNLOCK();
    return nc_floats(env, v, 3);
}

static jfloatArray voyage_dot(JNIEnv *env, int i)
{
    float v[6] = {-1, 0, 0, 0, 0, 0};
    LOCK();
    if (i >= 0 && i < nvoy) dot_record(&voy[i], i, v, 1);
    UNLOCK();
    return nc_floats(env, v, 6);
}
NCF(jfloatArray, ChartDraw, GetVayageDotFromList)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return voyage_dot(env, i); }
NCF(jfloatArray, Infor, GetVoyageTrackDotFromList)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return voyage_dot(env, i); }

static jint voyage_time(int i)
{
    LOCK();
    int t = (i >= 0 && i < nvoy) ? voy[i].time : 0;
    UNLOCK();
    return t;
}
NCF(jint, ChartDraw, GetVoyageTrackDotTime)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return voyage_time(i); }
NCF(jint, Infor, GetVoyageTrackDotTimeFromList)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return voyage_time(i); }

NCF(jint, ChartDraw, CheckInVoyageTrackList)(JNIEnv *env, jobject thiz, jint mx, jint my, jfloat r)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    int k = dot_hit(voy, nvoy, mx, my, r);
    UNLOCK();
    return k;
}
