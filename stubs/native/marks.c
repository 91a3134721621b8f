/*
 * marks.c - stand-in for the vendor's native chart engine, written for this project.
 *
 * Marks ("图形标注"), kept in ChartGIS/MarkFlag.txt and written through on every change.
 * The Java copies that file raw (backup restore deletes and rewrites it), so it is re-read
 * whenever its mtime/size/inode differ from what was last written or read here, and a stale
 * list is never written over a newer file.
 *
 * File format (UTF-8), one mark per line; the same record syntax is used by
 * GetMarkFileStringByID and accepted (several concatenated) by AppendMarkForString:
 *     MARK,<id>,<createTime>,<icon 0-23>,<show 0|1>,<lat>,<lon>,<text>\r\n
 * <text> runs to the end of the line with '\' -> "\\", CR -> "\r", LF -> "\n".
 */
#include "navchart.h"
#include <sys/stat.h>

typedef struct {
    int id, ctime, icon, show;
    double lat, lon;
    char *text;
} Mark;

static Mark *marks;
static int nmarks, capmarks;
static int edit_id = -1;
static Mark edit_backup;
static int have_backup;
static struct { long mtime, size, ino; int exists; } fstamp;

static void mark_path(char *buf, size_t n) { snprintf(buf, n, "%s/MarkFlag.txt", g.gis); }

static void stamp_now(void)
{
    char p[700];
    struct stat st;
    mark_path(p, sizeof p);
    if (stat(p, &st) == 0) {
        fstamp.exists = 1; fstamp.mtime = (long)st.st_mtime; fstamp.size = (long)st.st_size; fstamp.ino = (long)st.st_ino;
    } else fstamp.exists = 0;
}

static int file_changed(void)
{
    char p[700];
    struct stat st;
    if (!g.gis[0]) return 0;
    mark_path(p, sizeof p);
    if (stat(p, &st) != 0) return fstamp.exists;
    return !fstamp.exists || fstamp.mtime != (long)st.st_mtime || fstamp.size != (long)st.st_size || fstamp.ino != (long)st.st_ino;
}

static void clear_marks(void)
{
    for (int i = 0; i < nmarks; i++) free(marks[i].text);
    nmarks = 0;
}

static int find_mark(int id)
{
    for (int i = 0; i < nmarks; i++) if (marks[i].id == id) return i;
    return -1;
}

static Mark *add_mark(void)
{
    if (nmarks >= capmarks) {
        int nc = capmarks ? capmarks * 2 : 32;
        Mark *t = realloc(marks, (size_t)nc * sizeof *t);
        if (!t) return NULL;
        marks = t; capmarks = nc;
    }
    Mark *m = &marks[nmarks++];
    memset(m, 0, sizeof *m);
    return m;
}

static void escape_text(const char *s, char *out, size_t n)
{
    size_t o = 0;
    for (; *s && o + 3 < n; s++) {
        if (*s == '\\') { out[o++] = '\\'; out[o++] = '\\'; }
        else if (*s == '\r') { out[o++] = '\\'; out[o++] = 'r'; }
        else if (*s == '\n') { out[o++] = '\\'; out[o++] = 'n'; }
        else out[o++] = *s;
    }
    out[o] = 0;
}

static char *unescape_text(const char *s, size_t len)
{
    char *o = malloc(len + 1);
    size_t k = 0;
    if (!o) return nc_strdup("");
    for (size_t i = 0; i < len; i++) {
        if (s[i] == '\\' && i + 1 < len) {
            char c = s[++i];
            o[k++] = c == 'r' ? '\r' : c == 'n' ? '\n' : c;
        } else o[k++] = s[i];
    }
    o[k] = 0;
    return o;
}

static void format_record(const Mark *m, char *buf, size_t n)
{
    char esc[1200], num[160];
    escape_text(m->text ? m->text : "", esc, sizeof esc);
    nc_fmt_c(num, sizeof num, "MARK,%d,%d,%d,%d,%.6f,%.6f,", m->id, m->ctime, m->icon, m->show ? 1 : 0, m->lat, m->lon);
    snprintf(buf, n, "%s%s\r\n", num, esc);
}

/* Parses the records in `s` (lines starting with MARK,), calling add for each; returns count
 * or -1 when a MARK line is malformed. */
static int parse_records(const char *s, int (*add)(Mark *))
{
    int cnt = 0;
    const char *p = s;
    while (*p) {
        const char *e = p;
        while (*e && *e != '\n' && *e != '\r') e++;
        size_t len = (size_t)(e - p);
        if (len >= 5 && strncmp(p, "MARK,", 5) == 0) {
            /* six comma-terminated numeric fields, then the text up to the end of the line */
            double v[6];
            const char *q = p + 5;
            for (int k = 0; k < 6; k++) {
                const char *c = q;
                while (c < e && *c != ',') c++;
                if (c >= e) return -1;
                char tmp[64];
                snprintf(tmp, sizeof tmp, "%.*s", (int)(c - q), q);
                v[k] = nc_atof(tmp);
                q = c + 1;
            }
            Mark m;
            memset(&m, 0, sizeof m);
            m.id = (int)v[0]; m.ctime = (int)v[1]; m.icon = (int)v[2]; m.show = v[3] != 0;
            m.lat = v[4]; m.lon = v[5];
            const char *t = q;
            if (m.icon < 0 || m.icon > 23) m.icon = 0;
            if (fabs(m.lat) > 90 || fabs(m.lon) > 180) return -1;
            m.text = unescape_text(t, (size_t)(e - t));
            if (add(&m) == 0) cnt++;
            else free(m.text);
        }
        p = e;
        while (*p == '\r' || *p == '\n') p++;
    }
    return cnt;
}

static int add_loaded(Mark *m)
{
    if (find_mark(m->id) >= 0) return -1;
    Mark *d = add_mark();
    if (!d) return -1;
    *d = *m;
    return 0;
}

static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (n < 0) n = 0;
    char *b = malloc((size_t)n + 1);
    if (b) { n = (long)fread(b, 1, (size_t)n, f); b[n] = 0; }
    fclose(f);
    return b;
}

static void load_marks(void)
{
    char p[700];
    clear_marks();
    edit_id = -1;
    mark_path(p, sizeof p);
    char *s = read_file(p);
    if (s) { parse_records(s, add_loaded); free(s); }
    stamp_now();
}

static void reload_if_changed(void)
{
    if (file_changed()) load_marks();
}

static void save_marks(void)
{
    char p[700], tmp[720], rec[1400];
    if (!g.gis[0]) return;
    mark_path(p, sizeof p);
    snprintf(tmp, sizeof tmp, "%s.tmp", p);
    FILE *f = fopen(tmp, "wb");
    if (!f) return;
    for (int i = 0; i < nmarks; i++) {
        const Mark *m = &marks[i];
        if (m->id == edit_id && have_backup) m = &edit_backup; /* an edit in progress is not saved */
        format_record(m, rec, sizeof rec);
        fputs(rec, f);
    }
    fclose(f);
    rename(tmp, p);
    stamp_now();
}

void marks_init(void)
{
    load_marks();
}

void marks_exit(void)
{
    /* everything is written through; never write over a file replaced by the Java */
}

/* ------------------------------------------------------------------ natives */

NCF(jstring, MarkFlag, GetMarkInfoString)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    char *t = nc_strdup(i >= 0 && marks[i].text ? marks[i].text : "");
    UNLOCK();
    jstring s = nc_str(env, t);
    free(t);
    return s;
}

NCF(jfloatArray, MarkFlag, GetMarkLatLongitude)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    float v[3] = {0, 0, -1};
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    if (i >= 0) { v[0] = (float)marks[i].lat; v[1] = (float)marks[i].lon; v[2] = 1; }
    UNLOCK();
    return nc_floats(env, v, 3);
}

NCF(jint, MarkFlag, GetMarkListCount)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int n = nmarks;
    UNLOCK();
    return n;
}

NCF(jint, MarkFlag, GetMarkIDfromList)(JNIEnv *env, jobject thiz, jint idx)
{
    (void)env; (void)thiz;
    LOCK();
    int id = (idx >= 0 && idx < nmarks) ? marks[idx].id : -1;
    UNLOCK();
    return id;
}

NCF(jint, MarkFlag, RestoreEditMark)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    LOCK();
    if (edit_id >= 0 && have_backup) {
        int i = find_mark(edit_id);
        if (i >= 0) {
            free(marks[i].text);
            marks[i] = edit_backup;
            marks[i].text = nc_strdup(edit_backup.text);
        }
    }
    if (have_backup) { free(edit_backup.text); have_backup = 0; }
    edit_id = -1;
    UNLOCK();
    return 0;
}

/* SaveMark(id, createTime, icon, lat, lon, text): insert or replace, show, persist. */
NCF(jint, MarkFlag, SaveMark)(JNIEnv *env, jobject thiz, jint id, jint ctime, jint icon, jfloat lat, jfloat lon, jstring text)
{
    (void)thiz;
    char *t = nc_cstr(env, text);
    LOCK(); nc_ensure_init();
    reload_if_changed();
    if (have_backup) { free(edit_backup.text); have_backup = 0; }
    edit_id = -1;
    int i = find_mark(id);
    Mark *m = i >= 0 ? &marks[i] : add_mark();
    if (m) {
        if (i >= 0) free(m->text);
        m->id = id;
        m->ctime = ctime;
        m->icon = (icon >= 0 && icon <= 23) ? icon : 0;
        m->show = 1;
        m->lat = lat;
        m->lon = lon;
        m->text = t;
        t = NULL;
        save_marks();
    }
    UNLOCK();
    free(t);
    return id;
}

NCF(jintArray, MarkFlag, GetMarkIconNoTime)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    int v[5] = {-1, 0, 0, 0, 0};
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    if (i >= 0) { v[0] = 1; v[1] = marks[i].icon; v[2] = marks[i].ctime; v[3] = marks[i].ctime; v[4] = marks[i].show; }
    UNLOCK();
    return nc_ints(env, v, 5);
}

NCF(jint, MarkFlag, SetForEditMark)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    if (have_backup) { free(edit_backup.text); have_backup = 0; }
    edit_id = -1;
    int i = find_mark(id);
    if (i >= 0) {
        edit_backup = marks[i];
        edit_backup.text = nc_strdup(marks[i].text);
        have_backup = 1;
        edit_id = id;
    }
    UNLOCK();
    return 0;
}

NCF(jint, MarkFlag, setShowMark)(JNIEnv *env, jobject thiz, jint id, jboolean show)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    if (i >= 0 && marks[i].show != (show ? 1 : 0)) {
        marks[i].show = show ? 1 : 0;
        if (edit_id == id && have_backup) edit_backup.show = marks[i].show;
        save_marks();
    }
    UNLOCK();
    return 0;
}

NCF(jint, MarkFlag, removeMarkFromList)(JNIEnv *env, jobject thiz, jint id)
{
    (void)env; (void)thiz;
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    if (i >= 0) {
        free(marks[i].text);
        memmove(marks + i, marks + i + 1, (size_t)(nmarks - i - 1) * sizeof *marks);
        nmarks--;
        if (edit_id == id) {
            edit_id = -1;
            if (have_backup) { free(edit_backup.text); have_backup = 0; }
        }
        save_marks();
    }
    UNLOCK();
    return 0;
}

NCF(jstring, MarkFlag, GetMarkFileStringByID)(JNIEnv *env, jobject thiz, jint id)
{
    (void)thiz;
    char rec[1400] = "";
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int i = find_mark(id);
    if (i >= 0) format_record(&marks[i], rec, sizeof rec);
    UNLOCK();
    return nc_str(env, rec);
}

static int add_received(Mark *m)
{
    if (find_mark(m->id) >= 0) {
        int nid = m->id;
        while (find_mark(nid) >= 0) nid++;
        m->id = nid;
    }
    Mark *d = add_mark();
    if (!d) return -1;
    *d = *m;
    return 0;
}

/* Adds one or more records; returns the number added (-1 on a malformed record). */
NCF(jint, MarkFlag, AppendMarkForString)(JNIEnv *env, jobject thiz, jstring s)
{
    (void)thiz;
    char *t = nc_cstr(env, s);
    LOCK(); nc_ensure_init();
    reload_if_changed();
    int keep = nmarks;
    int n = parse_records(t, add_received);
    if (n < 0) {
        while (nmarks > keep) free(marks[--nmarks].text);
    } else if (n > 0) save_marks();
    UNLOCK();
    free(t);
    return n;
}

/* flat (icon, x, y) of every shown mark not being edited */
NCF(jintArray, MarkFlag, GetOpenMarkPoint)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    IntBuf b = {0};
    LOCK(); nc_ensure_init();
    reload_if_changed();
    for (int i = 0; i < nmarks; i++) {
        if (!marks[i].show || marks[i].id == edit_id) continue;
        int x, y;
        proj_geo2pti(marks[i].lat, marks[i].lon, &x, &y);
        ib_push(&b, marks[i].icon);
        ib_push2(&b, x, y);
    }
    UNLOCK();
    return ib_take(env, &b);
}
