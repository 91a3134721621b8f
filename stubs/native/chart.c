/*
 * chart.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Chart sheets in a plain text format of this stand-in, answered through the chart getters the
 * render thread calls (ChartDraw.DrawPolyGon / DrawPolyLine / DrawDepth / DrawSymbol / DrawAnno,
 * chart type 0), plus the sheet index (MapIndex.rec), the title values and the land test used by
 * the net-ship symbols.
 *
 * Files (UTF-8, '|' separates fields, geometry is space-separated "lat,lon" pairs in degrees):
 *
 *   ChartGIS/Export/MapIndex.rec - one sheet per line:
 *       <mapNo>|<scale denominator>|<south>|<west>|<north>|<east>|<index type 1-3>|<name>
 *   ChartGIS/Export/<mapNo>.000 - one sheet ("#" starts a comment line):
 *       CHART|<mapNo>|<scale>|<name>
 *       BOUNDS|<south>|<west>|<north>|<east>
 *       AREA|<layer>|<kind>|<ring> [/ <ring> ...]   kinds SEA, DEPTH0 (0-5 m), DEPTH5 (5-10 m),
 *                                                   LAND, ANCHORAGE; rings after the first
 *                                                   are holes (drawn as a multi-ring polygon)
 *       LINE|<layer>|<kind>|<points>                kinds COAST, DEPTH (dashed), PIER, LIMIT (dashed)
 *       SOUND|<layer>|<depth m>|<lat,lon>
 *       SYMBOL|<layer>|<kind>|<lat,lon>             kinds LIGHT, BUOYR, BUOYG, WRECK, ANCHOR
 *       NAME|<layer>|<kind>|<lat,lon>|<text>        kinds LAND, SEA, PORT (size and colour)
 *   <layer> is the slot (0-20) of the 21-byte layer array (SetLayerValue); a feature is drawn
 *   only while its slot is non-zero. Slots follow SetLayerLayout's table: 1 land and coast,
 *   9 soundings, 4 depth contours, 11 buoys, 12 lights, 8 obstructions, 10 anchorages, 2 names.
 *   Day/night mode (SetDayNightMode, 0 = day, otherwise night) selects the colour set.
 *
 * Sheets drawn: every sheet intersecting the view; the smallest-scale one always, the others
 * while the display scale is at most 3x their own scale. Only the first (overview) sheet paints
 * its white background; larger-scale sheets carry added detail only.
 */
#include "navchart.h"
#include <dirent.h>
#include <strings.h>

enum { F_AREA, F_LINE, F_SOUND, F_SYMBOL, F_NAME };

typedef struct {
    int type, layer, kind, order;
    int n, nrings;
    double *lat, *lon;
    int *ring;          /* points per ring */
    double value;       /* sounding */
    char *text;
    double s, w, nn, e; /* bbox */
} Feature;

typedef struct {
    char no[32];
    char name[128];
    int scale, itype;
    double s, w, n, e;
    Feature *f;
    int nf;
    int loaded;
} Sheet;

static Sheet *sheets;
static int nsheets;

/* ---- kinds and colours (packed r | g<<8 | b<<16, as ChartDraw unpacks them) ---- */
#define RGB(r, g, b) ((r) | ((g) << 8) | ((b) << 16))

static const char *area_kinds[] = {"SEA", "DEPTH0", "DEPTH5", "LAND", "ANCHORAGE", NULL};
static const char *line_kinds[] = {"COAST", "DEPTH", "PIER", "LIMIT", NULL};
static const char *sym_kinds[] = {"LIGHT", "BUOYR", "BUOYG", "WRECK", "ANCHOR", NULL};
static const char *name_kinds[] = {"LAND", "SEA", "PORT", NULL};

static const int area_col[2][5] = {
    {RGB(250, 252, 255), RGB(160, 210, 240), RGB(200, 228, 248), RGB(238, 218, 160), RGB(220, 200, 235)},
    {RGB(40, 55, 80), RGB(70, 100, 130), RGB(55, 78, 105), RGB(95, 85, 60), RGB(80, 70, 100)},
};
static const int line_col[2][4] = {
    {RGB(60, 60, 60), RGB(70, 120, 200), RGB(40, 40, 40), RGB(170, 0, 140)},
    {RGB(170, 170, 170), RGB(110, 140, 190), RGB(160, 160, 160), RGB(170, 90, 160)},
};
static const int sym_col[2][5] = {
    {RGB(200, 0, 160), RGB(220, 0, 0), RGB(0, 150, 0), RGB(40, 40, 40), RGB(170, 0, 140)},
    {RGB(220, 120, 200), RGB(220, 90, 90), RGB(90, 200, 90), RGB(170, 170, 170), RGB(170, 90, 160)},
};
static const int sym_glyph[5] = {0x2605, 0x25B2, 0x25B2, 0x2716, 0x2693};   /* ★ ▲ ▲ ✖ ⚓ */
static const int name_col[2][3] = {
    {RGB(40, 40, 40), RGB(30, 70, 160), RGB(120, 0, 100)},
    {RGB(200, 200, 200), RGB(140, 170, 230), RGB(210, 150, 200)},
};
static const int name_size[3] = {14, 16, 13};

static int kind_of(const char *s, const char **tab)
{
    for (int i = 0; tab[i]; i++) if (!strcasecmp(s, tab[i])) return i;
    return -1;
}

static int night(void) { return g.dayNight != 0; }

/* ------------------------------------------------------------------ loading */

char *trim(char *s)
{
    while (*s == ' ' || *s == '\t') s++;
    size_t L = strlen(s);
    while (L && (s[L - 1] == ' ' || s[L - 1] == '\t' || s[L - 1] == '\r' || s[L - 1] == '\n')) s[--L] = 0;
    return s;
}

/* splits on '|' (at most max fields, the last keeps the rest) */
int split_bar(char *s, char **f, int max)
{
    int n = 0;
    f[n++] = s;
    for (char *p = s; *p && n < max; p++) if (*p == '|') { *p = 0; f[n++] = p + 1; }
    for (int i = 0; i < n; i++) f[i] = trim(f[i]);
    return n;
}

/* parses "lat,lon lat,lon ... [/ ring ...]" into the feature */
static int parse_points(char *s, Feature *ft)
{
    int cap = 16;
    ft->lat = malloc(cap * sizeof(double));
    ft->lon = malloc(cap * sizeof(double));
    ft->ring = malloc(8 * sizeof(int));
    int rcap = 8;
    if (!ft->lat || !ft->lon || !ft->ring) return -1;
    ft->n = 0; ft->nrings = 0;
    int cur = 0;
    char *save = NULL;
    for (char *tok = strtok_r(s, " \t", &save); tok; tok = strtok_r(NULL, " \t", &save)) {
        if (!strcmp(tok, "/")) {
            if (cur > 0) {
                if (ft->nrings >= rcap) { rcap *= 2; int *r = realloc(ft->ring, rcap * sizeof(int)); if (!r) return -1; ft->ring = r; }
                ft->ring[ft->nrings++] = cur;
            }
            cur = 0;
            continue;
        }
        char *c = strchr(tok, ',');
        if (!c) return -1;
        *c = 0;
        if (ft->n >= cap) {
            cap *= 2;
            double *a = realloc(ft->lat, cap * sizeof(double)), *b;
            if (!a) return -1;
            ft->lat = a;
            b = realloc(ft->lon, cap * sizeof(double));
            if (!b) return -1;
            ft->lon = b;
        }
        ft->lat[ft->n] = nc_atof(tok);
        ft->lon[ft->n] = nc_atof(c + 1);
        ft->n++;
        cur++;
    }
    if (cur > 0) {
        if (ft->nrings >= rcap) { rcap *= 2; int *r = realloc(ft->ring, rcap * sizeof(int)); if (!r) return -1; ft->ring = r; }
        ft->ring[ft->nrings++] = cur;
    }
    if (ft->n == 0) return -1;
    ft->s = ft->nn = ft->lat[0];
    ft->w = ft->e = ft->lon[0];
    for (int i = 1; i < ft->n; i++) {
        if (ft->lat[i] < ft->s) ft->s = ft->lat[i];
        if (ft->lat[i] > ft->nn) ft->nn = ft->lat[i];
        if (ft->lon[i] < ft->w) ft->w = ft->lon[i];
        if (ft->lon[i] > ft->e) ft->e = ft->lon[i];
    }
    return 0;
}

static void free_feature(Feature *f)
{
    free(f->lat); free(f->lon); free(f->ring); free(f->text);
}

static void free_sheet(Sheet *sh)
{
    for (int i = 0; i < sh->nf; i++) free_feature(&sh->f[i]);
    free(sh->f);
    sh->f = NULL; sh->nf = 0; sh->loaded = 0;
}

static int feature_rank(const Feature *f)
{
    if (f->type == F_AREA) return f->kind == 0 ? 0 : f->kind == 3 ? 2 : 1;  /* sea, depth/others, land */
    return 3;
}

static int cmp_feature(const void *a, const void *b)
{
    const Feature *x = a, *y = b;
    int rx = feature_rank(x), ry = feature_rank(y);
    if (rx != ry) return rx - ry;
    return x->order - y->order;
}

static int load_sheet_file(Sheet *sh, const char *path)
{
    FILE *fp = fopen(path, "rb");
    if (!fp) return -1;
    char line[16384];
    int cap = 0, order = 0;
    while (fgets(line, sizeof line, fp)) {
        char *s = trim(line);
        if (!*s || *s == '#') continue;
        char *f[6];
        int n = split_bar(s, f, 6);
        if (!strcasecmp(f[0], "CHART") && n >= 3) {
            if (!sh->no[0]) snprintf(sh->no, sizeof sh->no, "%s", f[1]);
            if (!sh->scale) sh->scale = atoi(f[2]);
            if (n >= 4 && !sh->name[0]) snprintf(sh->name, sizeof sh->name, "%s", f[3]);
            continue;
        }
        if (!strcasecmp(f[0], "BOUNDS") && n >= 5) {
            sh->s = nc_atof(f[1]); sh->w = nc_atof(f[2]); sh->n = nc_atof(f[3]); sh->e = nc_atof(f[4]);
            continue;
        }
        Feature ft;
        memset(&ft, 0, sizeof ft);
        int ok = 0;
        if (!strcasecmp(f[0], "AREA") && n >= 4) {
            ft.type = F_AREA; ft.kind = kind_of(f[2], area_kinds);
            ok = ft.kind >= 0 && parse_points(f[3], &ft) == 0 && ft.n >= 3;
        } else if (!strcasecmp(f[0], "LINE") && n >= 4) {
            ft.type = F_LINE; ft.kind = kind_of(f[2], line_kinds);
            ok = ft.kind >= 0 && parse_points(f[3], &ft) == 0 && ft.n >= 2;
        } else if (!strcasecmp(f[0], "SOUND") && n >= 4) {
            ft.type = F_SOUND; ft.value = nc_atof(f[2]);
            ok = parse_points(f[3], &ft) == 0;
        } else if (!strcasecmp(f[0], "SYMBOL") && n >= 4) {
            ft.type = F_SYMBOL; ft.kind = kind_of(f[2], sym_kinds);
            ok = ft.kind >= 0 && parse_points(f[3], &ft) == 0;
        } else if (!strcasecmp(f[0], "NAME") && n >= 5) {
            ft.type = F_NAME; ft.kind = kind_of(f[2], name_kinds);
            ok = ft.kind >= 0 && parse_points(f[3], &ft) == 0;
            if (ok) ft.text = nc_strdup(f[4]);
        }
        if (!ok) { free_feature(&ft); continue; }
        ft.layer = atoi(f[1]);
        if (ft.layer < 0 || ft.layer > 20) ft.layer = 1;
        ft.order = order++;
        if (sh->nf >= cap) {
            cap = cap ? cap * 2 : 64;
            Feature *t = realloc(sh->f, (size_t)cap * sizeof *t);
            if (!t) { free_feature(&ft); break; }
            sh->f = t;
        }
        sh->f[sh->nf++] = ft;
    }
    fclose(fp);
    if (sh->nf > 1) qsort(sh->f, (size_t)sh->nf, sizeof *sh->f, cmp_feature);
    if (sh->s == 0 && sh->n == 0 && sh->nf > 0) {  /* no BOUNDS: use the features' extent */
        sh->s = sh->f[0].s; sh->n = sh->f[0].nn; sh->w = sh->f[0].w; sh->e = sh->f[0].e;
        for (int i = 1; i < sh->nf; i++) {
            if (sh->f[i].s < sh->s) sh->s = sh->f[i].s;
            if (sh->f[i].nn > sh->n) sh->n = sh->f[i].nn;
            if (sh->f[i].w < sh->w) sh->w = sh->f[i].w;
            if (sh->f[i].e > sh->e) sh->e = sh->f[i].e;
        }
    }
    if (sh->scale <= 0) sh->scale = 100000;
    sh->loaded = 1;
    return 0;
}

static Sheet *add_sheet(const char *no)
{
    for (int i = 0; i < nsheets; i++) if (!strcasecmp(sheets[i].no, no)) return &sheets[i];
    Sheet *t = realloc(sheets, (size_t)(nsheets + 1) * sizeof *t);
    if (!t) return NULL;
    sheets = t;
    Sheet *sh = &sheets[nsheets++];
    memset(sh, 0, sizeof *sh);
    snprintf(sh->no, sizeof sh->no, "%s", no);
    sh->itype = 2;
    return sh;
}

static void exchange_reset(void);

void chart_init(void)
{
    for (int i = 0; i < nsheets; i++) free_sheet(&sheets[i]);
    free(sheets);
    sheets = NULL;
    nsheets = 0;
    exchange_reset();
    if (!g.gis[0]) return;
    char path[800];
    /* the sheet index */
    snprintf(path, sizeof path, "%s/Export/MapIndex.rec", g.gis);
    FILE *fp = fopen(path, "rb");
    if (fp) {
        char line[1024];
        while (fgets(line, sizeof line, fp)) {
            char *s = trim(line);
            if (!*s || *s == '#') continue;
            char *f[8];
            int n = split_bar(s, f, 8);
            if (n < 6 || !f[0][0]) continue;
            Sheet *sh = add_sheet(f[0]);
            if (!sh) break;
            sh->scale = atoi(f[1]);
            sh->s = nc_atof(f[2]); sh->w = nc_atof(f[3]); sh->n = nc_atof(f[4]); sh->e = nc_atof(f[5]);
            if (n >= 7) sh->itype = atoi(f[6]);
            if (n >= 8) snprintf(sh->name, sizeof sh->name, "%s", f[7]);
        }
        fclose(fp);
    }
    /* every sheet file present (listed or not, so nothing present is ever reported missing) */
    snprintf(path, sizeof path, "%s/Export", g.gis);
    DIR *dp = opendir(path);
    if (dp) {
        struct dirent *de;
        while ((de = readdir(dp))) {
            size_t L = strlen(de->d_name);
            if (L < 5 || L > 36 || strcasecmp(de->d_name + L - 4, ".000") != 0) continue;
            char no[32];
            snprintf(no, sizeof no, "%.*s", (int)(L - 4), de->d_name);
            Sheet *sh = add_sheet(no);
            if (!sh) break;
            char fpth[900];
            snprintf(fpth, sizeof fpth, "%s/%s", path, de->d_name);
            load_sheet_file(sh, fpth);
        }
        closedir(dp);
    }
}

/* ------------------------------------------------------------------ view helpers */

static void view_bbox(double *s, double *w, double *n, double *e)
{
    double la[4], lo[4];
    proj_pt2geo(0, 0, &la[0], &lo[0]);
    proj_pt2geo(g.W, 0, &la[1], &lo[1]);
    proj_pt2geo(0, g.H, &la[2], &lo[2]);
    proj_pt2geo(g.W, g.H, &la[3], &lo[3]);
    *s = *n = la[0]; *w = *e = lo[0];
    for (int i = 1; i < 4; i++) {
        if (la[i] < *s) *s = la[i];
        if (la[i] > *n) *n = la[i];
        if (lo[i] < *w) *w = lo[i];
        if (lo[i] > *e) *e = lo[i];
    }
}

static int overlaps(double s1, double w1, double n1, double e1, double s2, double w2, double n2, double e2)
{
    return !(n1 < s2 || s1 > n2 || e1 < w2 || w1 > e2);
}

/* ------------------------------------------------------------------ exchange buffers */

typedef struct {
    int attr[12];
    int *pts, npts;     /* screen x,y pairs */
    int *rings, nrings;
    char *text;
} XItem;

typedef struct { XItem *v; int n, cap; } XList;

typedef struct {
    int sheet;          /* index into sheets, -1 = none */
    XList poly, ppoly, line, sym, depth, anno;
} XMap;

#define MAX_MAPS 16
static XMap xm[MAX_MAPS];
static int draw_list[MAX_MAPS], ndraw, xcount;

static void xl_clear(XList *l)
{
    for (int i = 0; i < l->n; i++) { free(l->v[i].pts); free(l->v[i].rings); free(l->v[i].text); }
    l->n = 0;
}

static XItem *xl_add(XList *l)
{
    if (l->n >= l->cap) {
        int nc = l->cap ? l->cap * 2 : 32;
        XItem *t = realloc(l->v, (size_t)nc * sizeof *t);
        if (!t) return NULL;
        l->v = t; l->cap = nc;
    }
    XItem *it = &l->v[l->n++];
    memset(it, 0, sizeof *it);
    return it;
}

static void xm_clear(int i)
{
    xl_clear(&xm[i].poly); xl_clear(&xm[i].ppoly); xl_clear(&xm[i].line);
    xl_clear(&xm[i].sym); xl_clear(&xm[i].depth); xl_clear(&xm[i].anno);
}

static void exchange_reset(void)
{
    for (int i = 0; i < MAX_MAPS; i++) { xm_clear(i); xm[i].sheet = -1; }
    ndraw = 0;
    xcount = 0;
}

static Sheet *slot_sheet(int i)
{
    if (i < 0 || i >= MAX_MAPS || xm[i].sheet < 0 || xm[i].sheet >= nsheets) return NULL;
    return &sheets[xm[i].sheet];
}

static int feature_visible(const Feature *f, double s, double w, double n, double e)
{
    if (!g.layers[f->layer]) return 0;
    return overlaps(f->s, f->w, f->nn, f->e, s, w, n, e);
}

static int *project_points(const Feature *f)
{
    int *p = malloc(sizeof(int) * 2 * (size_t)f->n);
    if (!p) return NULL;
    for (int i = 0; i < f->n; i++) proj_geo2pti(f->lat[i], f->lon[i], &p[2 * i], &p[2 * i + 1]);
    return p;
}

static int dp(double v) { return nc_ir(v * g.density); }

/* areas: land (want_land = 1) or the others */
static void gather_areas(int i, int want_land)
{
    Sheet *sh = slot_sheet(i);
    if (!sh) return;
    double s, w, n, e;
    view_bbox(&s, &w, &n, &e);
    for (int k = 0; k < sh->nf; k++) {
        Feature *f = &sh->f[k];
        if (f->type != F_AREA || (f->kind == 3) != want_land || !feature_visible(f, s, w, n, e)) continue;
        int col = area_col[night()][f->kind];
        XItem *it = xl_add(f->nrings > 1 ? &xm[i].ppoly : &xm[i].poly);
        if (!it) return;
        it->pts = project_points(f);
        it->npts = f->n;
        it->attr[0] = f->order;
        it->attr[1] = col;
        if (f->nrings > 1) {
            it->attr[2] = f->n;
            it->attr[3] = f->nrings;
            it->rings = malloc(sizeof(int) * (size_t)f->nrings);
            if (it->rings) memcpy(it->rings, f->ring, sizeof(int) * (size_t)f->nrings);
            it->nrings = f->nrings;
        } else it->attr[2] = f->n;
    }
}

static void gather_lines(int i)
{
    Sheet *sh = slot_sheet(i);
    xl_clear(&xm[i].line);
    if (!sh) return;
    double s, w, n, e;
    view_bbox(&s, &w, &n, &e);
    for (int k = 0; k < sh->nf; k++) {
        Feature *f = &sh->f[k];
        if (f->type != F_LINE || !feature_visible(f, s, w, n, e)) continue;
        XItem *it = xl_add(&xm[i].line);
        if (!it) return;
        it->pts = project_points(f);
        it->npts = f->n;
        int dashed = f->kind == 1 || f->kind == 3;
        it->attr[0] = dashed ? 1 : 0;                    /* 0 solid, 1 dashed */
        it->attr[1] = line_col[night()][f->kind];
        it->attr[2] = 0;
        it->attr[3] = f->kind == 0 || f->kind == 2 ? dp(1.5) : dp(1);   /* width px */
        it->attr[4] = 0;
        it->attr[5] = dp(2) * 100;                       /* rhythm unit in 1/100 px */
        it->text = nc_strdup(dashed ? "42" : "");
    }
}

static void gather_points(int i, int type)
{
    Sheet *sh = slot_sheet(i);
    if (!sh) return;
    double s, w, n, e;
    view_bbox(&s, &w, &n, &e);
    float z = g.basicZoom > 0 ? g.basicZoom : 1;
    for (int k = 0; k < sh->nf; k++) {
        Feature *f = &sh->f[k];
        if (f->type != type || !feature_visible(f, s, w, n, e)) continue;
        int x, y;
        proj_geo2pti(f->lat[0], f->lon[0], &x, &y);
        if (type == F_SOUND) {
            XItem *it = xl_add(&xm[i].depth);
            if (!it) return;
            double d = fabs(f->value);
            int ip = (int)d, fr = nc_ir((d - ip) * 10);
            if (fr >= 10) { ip++; fr = 0; }
            if (d >= 31) fr = 0;       /* decimetres only in shallow water */
            it->attr[0] = ip;
            it->attr[2] = nc_ir(dp(11) * z);
            it->attr[3] = fr;
            it->attr[4] = nc_ir(dp(8) * z);
            it->attr[5] = x; it->attr[6] = y;
            it->attr[7] = 0;
        } else if (type == F_SYMBOL) {
            XItem *it = xl_add(&xm[i].sym);
            if (!it) return;
            it->attr[0] = sym_col[night()][f->kind];
            it->attr[1] = nc_ir(dp(16) * z);
            it->attr[2] = 0;
            it->attr[3] = 0;
            it->attr[4] = 1;
            it->attr[5] = sym_glyph[f->kind];
            it->attr[6] = x; it->attr[7] = y;
        } else if (type == F_NAME) {
            XItem *it = xl_add(&xm[i].anno);
            if (!it) return;
            int size = nc_ir(dp(name_size[f->kind]) * z);
            /* centre the text on its point: width estimated from the characters */
            int wch = 0;
            for (const unsigned char *p = (const unsigned char *)f->text; *p; p++) {
                if (*p < 0x80) wch += 1;
                else if (*p >= 0xC0) wch += 2;
            }
            int tw = wch * size / 2;
            it->attr[0] = 0;
            it->attr[1] = name_col[night()][f->kind];
            it->attr[2] = size;
            it->attr[3] = 10000;
            it->attr[4] = 0;
            it->attr[6] = x - tw / 2; it->attr[7] = y + size / 3;
            it->attr[8] = x - tw / 2 + 100; it->attr[9] = y + size / 3;
            it->text = nc_strdup(f->text);
        }
    }
}

/* ------------------------------------------------------------------ natives: pipeline */

NCF(jint, ChartDraw, GetDrawMapCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    double s, w, n, e;
    view_bbox(&s, &w, &n, &e);
    double denom = proj_scale_denominator();
    int cand[MAX_MAPS], nc = 0;
    for (int i = 0; i < nsheets && nc < MAX_MAPS; i++)
        if (sheets[i].loaded && overlaps(sheets[i].s, sheets[i].w, sheets[i].n, sheets[i].e, s, w, n, e)) cand[nc++] = i;
    /* overview first: larger scale denominators first */
    for (int a = 1; a < nc; a++)
        for (int b = a; b > 0 && sheets[cand[b]].scale > sheets[cand[b - 1]].scale; b--) { int t = cand[b]; cand[b] = cand[b - 1]; cand[b - 1] = t; }
    ndraw = 0;
    for (int k = 0; k < nc; k++)
        if (k == 0 || denom <= 3.0 * sheets[cand[k]].scale) draw_list[ndraw++] = cand[k];
    for (int i = 0; i < MAX_MAPS; i++) { xm_clear(i); xm[i].sheet = i < ndraw ? draw_list[i] : -1; }
    int r = ndraw;
    UNLOCK();
    return r;
}

NCF(void, ChartDraw, AlloctionExChartMap)(JNIEnv *env, jobject thiz, jint i)
{
    (void)env; (void)thiz;
    LOCK();
    if (i >= 0 && i < MAX_MAPS) { xm_clear(i); xm[i].sheet = i < ndraw ? draw_list[i] : -1; }
    UNLOCK();
}

NCF(void, ChartDraw, GetPolyGonData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_areas(i, 0); UNLOCK(); }
NCF(void, ChartDraw, GetAreaData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_areas(i, 1); UNLOCK(); }
NCF(void, ChartDraw, GetPolyLineData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_lines(i); UNLOCK(); }
NCF(void, ChartDraw, GetSymbolData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_points(i, F_SYMBOL); UNLOCK(); }
NCF(void, ChartDraw, GetDepthData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_points(i, F_SOUND); UNLOCK(); }
NCF(void, ChartDraw, GetAnnoData)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; LOCK(); if (i >= 0 && i < MAX_MAPS) gather_points(i, F_NAME); UNLOCK(); }

NCF(void, ChartDraw, SetExChangeMapCount)(JNIEnv *env, jobject thiz, jint n)
{ (void)env; (void)thiz; LOCK(); xcount = n < 0 ? 0 : n > MAX_MAPS ? MAX_MAPS : n; UNLOCK(); }
NCF(jint, ChartDraw, GetExChangeMapCount)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; LOCK(); int n = xcount; UNLOCK(); return n; }

/* the quick pass: polylines of the exchanged sheets, re-projected for the current view */
NCF(void, ChartDraw, GetSimpleChartData)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    for (int i = 0; i < xcount; i++) gather_lines(i);
    UNLOCK();
}

NCF(void, ChartDraw, StartCreateLandPolyGonBuffer)(JNIEnv *env, jobject thiz, jboolean b)
{ (void)env; (void)thiz; (void)b; }

NCF(jint, ChartDraw, GetChartType)(JNIEnv *env, jobject thiz, jint i)
{ (void)env; (void)thiz; (void)i; return 0; }

NCF(jintArray, ChartDraw, GetBackGroundRect)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    LOCK();
    Sheet *sh = i == 0 ? slot_sheet(0) : NULL;
    if (!sh) { UNLOCK(); return nc_ints(env, NULL, 0); }
    int x1, y1, x2, y2;
    proj_geo2pti(sh->n, sh->w, &x1, &y1);
    proj_geo2pti(sh->s, sh->e, &x2, &y2);
    int v[4] = {x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2, x1 < x2 ? x2 : x1, y1 < y2 ? y2 : y1};
    UNLOCK();
    return nc_ints(env, v, 4);
}

static XList *xlist(int i, int which)
{
    if (i < 0 || i >= MAX_MAPS) return NULL;
    switch (which) {
    case 0: return &xm[i].poly;
    case 1: return &xm[i].ppoly;
    case 2: return &xm[i].line;
    case 3: return &xm[i].sym;
    case 4: return &xm[i].depth;
    default: return &xm[i].anno;
    }
}

static int xl_count(int i, int which)
{
    LOCK();
    XList *l = i < xcount || i < ndraw ? xlist(i, which) : NULL;
    int n = l ? l->n : 0;
    UNLOCK();
    return n;
}

static XItem *xl_item(int i, int which, int k)
{
    XList *l = xlist(i, which);
    if (!l || k < 0 || k >= l->n) return NULL;
    return &l->v[k];
}

/* attribute array of item k (`len` ints, zeros when out of range) */
static jintArray xl_attr(JNIEnv *env, int i, int which, int k, int len)
{
    int v[12] = {0};
    LOCK();
    XItem *it = xl_item(i, which, k);
    if (it) memcpy(v, it->attr, sizeof v);
    UNLOCK();
    return nc_ints(env, v, len);
}

static jintArray xl_points(JNIEnv *env, int i, int which, int k)
{
    LOCK();
    XItem *it = xl_item(i, which, k);
    jintArray a = nc_ints(env, it ? it->pts : NULL, it && it->pts ? it->npts * 2 : 0);
    UNLOCK();
    return a;
}

NCF(jint, ChartDraw, GetPolygonCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 0); }
NCF(jint, ChartDraw, GetPolyPolygonCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 1); }
NCF(jintArray, ChartDraw, GetPolygonPoint)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_points(env, i, 0, k); }
NCF(jintArray, ChartDraw, GetPolyPolygonPoint)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_points(env, i, 1, k); }
NCF(jintArray, ChartDraw, GetPolygonAttrib)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_attr(env, i, 0, k, 3); }
NCF(jintArray, ChartDraw, GetPolyPolygonAttrib)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_attr(env, i, 1, k, 4); }
NCF(jintArray, ChartDraw, GetPolyPolygonIndex)(JNIEnv *env, jobject thiz, jint i, jint k)
{
    (void)thiz;
    LOCK();
    XItem *it = xl_item(i, 1, k);
    jintArray a = nc_ints(env, it ? it->rings : NULL, it && it->rings ? it->nrings : 0);
    UNLOCK();
    return a;
}

NCF(jint, ChartDraw, GetPolyLineCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 2); }
NCF(jintArray, ChartDraw, GetPolyLinePoint)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_points(env, i, 2, k); }
NCF(jintArray, ChartDraw, GetPolySubAttribCount)(JNIEnv *env, jobject thiz, jint i, jint k)
{
    (void)thiz;
    int v[2] = {0, 0};
    LOCK();
    XItem *it = xl_item(i, 2, k);
    if (it) { v[0] = it->npts; v[1] = 1; }
    UNLOCK();
    return nc_ints(env, v, 2);
}
NCF(jintArray, ChartDraw, GetPolyLineAttrib)(JNIEnv *env, jobject thiz, jint i, jint k, jint sub)
{ (void)thiz; (void)sub; return xl_attr(env, i, 2, k, 8); }
NCF(jstring, ChartDraw, GetPolyLineAttribRhythm)(JNIEnv *env, jobject thiz, jint i, jint k, jint sub)
{
    (void)thiz; (void)sub;
    char r[16] = "";
    LOCK();
    XItem *it = xl_item(i, 2, k);
    if (it && it->text) snprintf(r, sizeof r, "%s", it->text);
    UNLOCK();
    return nc_str(env, r);
}

NCF(jint, ChartDraw, GetSymbolCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 3); }
NCF(jintArray, ChartDraw, GetSymbolAttrib)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_attr(env, i, 3, k, 8); }
NCF(jint, ChartDraw, GetDepthCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 4); }
NCF(jintArray, ChartDraw, GetDepthAttrib)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_attr(env, i, 4, k, 12); }
NCF(jint, ChartDraw, GetAnnoCount)(JNIEnv *env, jobject thiz, jint i) { (void)env; (void)thiz; return xl_count(i, 5); }
NCF(jintArray, ChartDraw, GetAnnoAttrib)(JNIEnv *env, jobject thiz, jint i, jint k) { (void)thiz; return xl_attr(env, i, 5, k, 10); }
NCF(jstring, ChartDraw, GetAnnoString)(JNIEnv *env, jobject thiz, jint i, jint k)
{
    (void)thiz;
    LOCK();
    XItem *it = xl_item(i, 5, k);
    char *t = nc_strdup(it && it->text ? it->text : "");
    UNLOCK();
    jstring s = nc_str(env, t);
    free(t);
    return s;
}

NCF(jstring, ChartDraw, GetChartEName)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    char b[32] = "";
    LOCK();
    Sheet *sh = slot_sheet(i);
    if (sh) snprintf(b, sizeof b, "%s", sh->no);
    UNLOCK();
    return nc_str(env, b);
}

/* ------------------------------------------------------------------ sheet index */

static int index_count(void) { LOCK(); nc_ensure_init(); int n = nsheets; UNLOCK(); return n; }
static jstring index_no(JNIEnv *env, int i)
{
    char b[32] = "";
    LOCK();
    if (i >= 0 && i < nsheets) snprintf(b, sizeof b, "%s", sheets[i].no);
    UNLOCK();
    return nc_str(env, b);
}
NCF(jint, ChartDraw, GetChartIndexCount)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return index_count(); }
NCF(jint, ChartArea, GetChartIndexCount)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return index_count(); }
NCF(jstring, ChartDraw, GetChartIndexMapNo)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return index_no(env, i); }
NCF(jstring, ChartArea, GetChartIndexMapNo)(JNIEnv *env, jobject thiz, jint i) { (void)thiz; return index_no(env, i); }

/* four corners (NW, NE, SE, SW), scale x 10, index type */
NCF(jintArray, ChartDraw, GetChartIndexPoint)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    if (i < 0 || i >= nsheets) { UNLOCK(); return nc_ints(env, NULL, 0); }
    Sheet *sh = &sheets[i];
    int v[10];
    proj_geo2pti(sh->n, sh->w, &v[0], &v[1]);
    proj_geo2pti(sh->n, sh->e, &v[2], &v[3]);
    proj_geo2pti(sh->s, sh->e, &v[4], &v[5]);
    proj_geo2pti(sh->s, sh->w, &v[6], &v[7]);
    v[8] = sh->scale * 10;
    v[9] = sh->itype;
    UNLOCK();
    return nc_ints(env, v, 10);
}

/* {top chart scale, display scale} */
NCF(jlongArray, NativeMethods, GetTopMapScale)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    jlong v[2] = {0, (jlong)llround(proj_scale_denominator())};
    if (ndraw > 0) v[0] = sheets[draw_list[ndraw - 1]].scale;
    UNLOCK();
    return nc_longs(env, v, 2);
}

/* "name,no," of the top (largest-scale) chart drawn, "" when none */
NCF(jstring, NativeMethods, GetTopMapNameAndNo)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    char b[200] = "";
    LOCK();
    if (ndraw > 0) {
        Sheet *sh = &sheets[draw_list[ndraw - 1]];
        snprintf(b, sizeof b, "%s,%s,", sh->name, sh->no);
    }
    UNLOCK();
    return nc_str(env, b);
}

/* ------------------------------------------------------------------ land test, parallel line */

static int point_in_ring(const double *la, const double *lo, int n, double y, double x)
{
    int in = 0;
    for (int i = 0, j = n - 1; i < n; j = i++)
        if (((la[i] > y) != (la[j] > y)) && (x < (lo[j] - lo[i]) * (y - la[i]) / (la[j] - la[i]) + lo[i])) in = !in;
    return in;
}

NCF(jboolean, NetShip, CheckPtInLandPolyGon)(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
    (void)env; (void)thiz;
    int in = 0;
    LOCK(); nc_ensure_init();
    double lat, lon;
    proj_pt2geo(x, y, &lat, &lon);
    for (int s = 0; s < nsheets && !in; s++)
        for (int k = 0; k < sheets[s].nf && !in; k++) {
            Feature *f = &sheets[s].f[k];
            if (f->type != F_AREA || f->kind != 3) continue;
            if (lat < f->s || lat > f->nn || lon < f->w || lon > f->e) continue;
            int off = 0, inside = 0;
            for (int r = 0; r < f->nrings; r++) {
                int hit = point_in_ring(f->lat + off, f->lon + off, f->ring[r], lat, lon);
                if (r == 0) inside = hit; else if (hit) inside = 0;
                off += f->ring[r];
            }
            in = inside;
        }
    UNLOCK();
    return in ? JNI_TRUE : JNI_FALSE;
}

NCF(jint, NetShip, GetLandPolyGonBufferCount)(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return 0; }
NCF(jintArray, NetShip, GetLandPolyGonBufferData)(JNIEnv *env, jobject thiz, jint i)
{
    (void)thiz; (void)i;
    int v[4] = {0, 0, 0, 0};
    return nc_ints(env, v, 4);
}

/* "x,y,x,y,..." offset by fOffset px to the left (or right); mitred joins */
NCF(jintArray, ChartDraw, GetParallelLine)(JNIEnv *env, jobject thiz, jboolean left, jstring s, jint n, jfloat off)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    int cnt = n > 0 ? n : 0;
    int most = (int)(strlen(t) / 4) + 1;   /* "x,y," takes at least 4 characters */
    if (cnt > most) cnt = most;
    double *px = malloc(sizeof(double) * (size_t)(cnt + 1)), *py = malloc(sizeof(double) * (size_t)(cnt + 1));
    int m = 0;
    char *p = t;
    while (px && py && m < cnt && *p) {
        char *e;
        double x = strtod(p, &e);
        if (e == p || *e != ',') break;
        p = e + 1;
        double y = strtod(p, &e);
        if (e == p) break;
        p = *e == ',' ? e + 1 : e;
        px[m] = x; py[m] = y; m++;
    }
    IntBuf b = {0};
    double sgn = left ? -1 : 1;
    for (int i = 0; i < m; i++) {
        double nx = 0, ny = 0, k = 1;
        double ax = 0, ay = 0, bx = 0, by = 0;
        int ha = 0, hb = 0;
        if (i > 0) { ax = px[i] - px[i - 1]; ay = py[i] - py[i - 1]; double L = hypot(ax, ay); if (L > 0) { ax /= L; ay /= L; ha = 1; } }
        if (i < m - 1) { bx = px[i + 1] - px[i]; by = py[i + 1] - py[i]; double L = hypot(bx, by); if (L > 0) { bx /= L; by /= L; hb = 1; } }
        if (!ha) { ax = bx; ay = by; }
        if (!hb) { bx = ax; by = ay; }
        /* screen normal to the right of the direction (x right, y down) is (-dy, dx) */
        double n1x = -ay, n1y = ax, n2x = -by, n2y = bx;
        nx = n1x + n2x; ny = n1y + n2y;
        double L = hypot(nx, ny);
        if (L < 1e-9) { nx = n1x; ny = n1y; L = 1; }
        nx /= L; ny /= L;
        double c = nx * n1x + ny * n1y;
        k = c > 0.25 ? 1 / c : 4;
        ib_push2(&b, nc_ir(px[i] + sgn * off * k * nx), nc_ir(py[i] + sgn * off * k * ny));
    }
    free(px); free(py); free(t);
    return ib_take(env, &b);
}
