/*
 * Stand-in for ObjectBox's native library (libobjectbox-jni) on machines that have no build of it:
 * objectbox-linux 2.9.1 bundles an x86-64 library only. A plain stand-in: the data live in memory,
 * per store directory, for the life of the process; nothing is written to disk. Its name makes
 * NativeLibraryLoader reach it only by its last fallback, System.loadLibrary("objectbox-jni"):
 * where the bundled libobjectbox-jni-linux-<arch>.so exists (x86-64) the real engine is loaded.
 *
 * The model bytes (MyObjectBox) give entity and property ids, names, types and flags. A put arrives
 * through the generated cursor's collect calls, property converters already applied on the Java
 * side. Objects are built as ObjectBox builds them: the no-arg constructor and field sets where the
 * entity has the USE_NO_ARG_CONSTRUCTOR flag, else the constructor taking every property in model
 * order; a converter registered for a property turns the stored value back into the field's type.
 * A transaction sees the data as at its start; a write transaction's changes show at its commit,
 * and one write transaction runs at a time. Implemented: what the app's boxes and queries reach
 * (open and close, refusing a model whose ID property is NOT_NULL as the engine does, entity and
 * converter registration, transactions, put through collect313311 and collect400000, first/next,
 * count, remove one or all, equal conditions, order, find with offset and limit). Other natives
 * are left out.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define FLAG_NO_ARG_CONSTRUCTOR 1
#define PROP_ID 1
#define PROP_NOT_NULL 4
#define PROP_ID_SELF_ASSIGNABLE 128
#define PROP_VIRTUAL 1024
#define PUT_FIRST 1
#define PUT_COMPLETE 2
#define ORDER_DESCENDING 1
#define ORDER_CASE_SENSITIVE 2
#define ORDER_UNSIGNED 4
#define ORDER_NULLS_LAST 8
#define ORDER_NULLS_ZERO 16

struct prop {
    int id, type, flags;
    char *name, *field; /* name in the store, name of the Java field */
    char sig[256];      /* the field's JNI type */
    jfieldID fid;
    jclass conv_class;  /* property converter registered for it, if any */
    jobject conv;
};

struct entity {
    int id, flags, n, id_prop, max_pid;
    char *name;
    struct prop *p;
    int *pidx; /* property id -> index into p, -1 for none */
    jclass cls;
    jmethodID ctor;
};

struct val { int set; jlong l; double d; char *s; int len; };
struct rec { int refs, n; jlong id; struct val v[]; }; /* v by property index */
struct table { int refs, n, cap; struct rec **r; };    /* by ascending id */

struct tx;
struct db { /* the data of one store directory, indexed by entity id */
    char *path;
    int cap;
    struct table **t;
    jlong *seq; /* last id assigned */
    struct tx *writer;
    struct db *next;
};
struct store { struct db *db; int n; struct entity *e; };
struct tx {
    struct store *st;
    int write, active, recycled, cap;
    pthread_t owner;
    struct table **t;
    jlong *seq;
    char *dirty;
};
struct cursor { struct tx *tx; struct entity *e; struct rec *put; int pos; };
struct cond { int pi, str, cs; jlong l; char *s; };
struct order { int pi, flags; };
struct query { struct entity *e; int nc, no; struct cond *c; struct order *o; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t writer_gone = PTHREAD_COND_INITIALIZER;
static struct db *dbs;

#define PTR(h) ((void *)(intptr_t)(h))
#define HANDLE(p) ((jlong)(intptr_t)(p))

static void throw(JNIEnv *env, const char *cls, const char *fmt, ...) __attribute__((format(printf, 3, 4)));
static void throw(JNIEnv *env, const char *cls, const char *fmt, ...) {
    char msg[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}
#define DB_EXCEPTION "io/objectbox/exception/DbException"
#define DB_SCHEMA_EXCEPTION "io/objectbox/exception/DbSchemaException"
#define ILLEGAL_ARGUMENT "java/lang/IllegalArgumentException"
#define ILLEGAL_STATE "java/lang/IllegalStateException"

/* ---- the model: flatbuffers, little-endian ---- */

static uint32_t u32(const uint8_t *p) { uint32_t v; memcpy(&v, p, 4); return v; }
static uint16_t u16(const uint8_t *p) { uint16_t v; memcpy(&v, p, 2); return v; }

static const uint8_t *fb_field(const uint8_t *table, int slot) {
    const uint8_t *vt = table - (int32_t)u32(table);
    int at = 4 + 2 * slot;
    if (at >= u16(vt) || !u16(vt + at)) return NULL;
    return table + u16(vt + at);
}
static const uint8_t *fb_ref(const uint8_t *p) { return p ? p + u32(p) : NULL; }
static char *fb_string(const uint8_t *table, int slot) {
    const uint8_t *s = fb_ref(fb_field(table, slot));
    return s ? strndup((const char *)s + 4, u32(s)) : NULL;
}
static uint32_t fb_uint(const uint8_t *table, int slot, int size) {
    const uint8_t *f = fb_field(table, slot);
    return !f ? 0 : size == 2 ? u16(f) : u32(f); /* an IdUid struct starts with its id */
}

static void parse_model(const uint8_t *model, struct store *st) {
    const uint8_t *root = fb_ref(model), *ents = fb_ref(fb_field(root, 3));
    st->n = ents ? (int)u32(ents) : 0;
    st->e = calloc(st->n ? st->n : 1, sizeof *st->e);
    for (int i = 0; i < st->n; i++) {
        const uint8_t *et = fb_ref(ents + 4 + 4 * i), *props = fb_ref(fb_field(et, 2));
        struct entity *e = &st->e[i];
        e->id = fb_uint(et, 0, 4);
        e->name = fb_string(et, 1);
        e->flags = fb_uint(et, 5, 4);
        e->n = props ? (int)u32(props) : 0;
        e->p = calloc(e->n ? e->n : 1, sizeof *e->p);
        e->id_prop = -1;
        for (int j = 0; j < e->n; j++) {
            const uint8_t *pt = fb_ref(props + 4 + 4 * j);
            struct prop *p = &e->p[j];
            p->id = fb_uint(pt, 0, 4);
            p->name = fb_string(pt, 1);
            p->type = fb_uint(pt, 2, 2);
            p->flags = fb_uint(pt, 3, 4);
            p->field = fb_string(pt, 7); /* the secondary name is the field's where they differ */
            if (!p->field) p->field = strdup(p->name);
            if (p->flags & PROP_ID) e->id_prop = j;
            if (p->id > e->max_pid) e->max_pid = p->id;
        }
        e->pidx = malloc((e->max_pid + 1) * sizeof(int));
        for (int k = 0; k <= e->max_pid; k++) e->pidx[k] = -1;
        for (int j = 0; j < e->n; j++) e->pidx[e->p[j].id] = j;
    }
}

static struct entity *entity_named(struct store *st, const char *name) {
    for (int i = 0; i < st->n; i++)
        if (!strcmp(st->e[i].name, name)) return &st->e[i];
    return NULL;
}

/* ---- records and tables ---- */

static struct rec *rec_new(struct entity *e) {
    struct rec *r = calloc(1, sizeof *r + e->n * sizeof(struct val));
    r->refs = 1;
    r->n = e->n;
    return r;
}
static void rec_release(struct rec *r) {
    if (r && --r->refs == 0) {
        for (int i = 0; i < r->n; i++) free(r->v[i].s);
        free(r);
    }
}
static struct table *table_new(void) {
    struct table *t = calloc(1, sizeof *t);
    t->refs = 1;
    return t;
}
static void table_release(struct table *t) {
    if (t && --t->refs == 0) {
        for (int i = 0; i < t->n; i++) rec_release(t->r[i]);
        free(t->r);
        free(t);
    }
}
static struct table *table_clone(struct table *s) {
    struct table *t = table_new();
    t->n = t->cap = s->n;
    t->r = malloc((s->n ? s->n : 1) * sizeof *t->r);
    for (int i = 0; i < s->n; i++) (t->r[i] = s->r[i])->refs++;
    return t;
}
static int table_find(struct table *t, jlong id, int *at) {
    int lo = 0, hi = t->n;
    while (lo < hi) {
        int mid = (lo + hi) / 2;
        if (t->r[mid]->id < id) lo = mid + 1;
        else hi = mid;
    }
    *at = lo;
    return lo < t->n && t->r[lo]->id == id;
}

/* a property's value in a record; the id property holds the record's id */
static struct val *rec_val(struct entity *e, struct rec *r, int pi, struct val *tmp) {
    if (pi != e->id_prop) return &r->v[pi];
    memset(tmp, 0, sizeof *tmp);
    tmp->set = 1;
    tmp->l = r->id;
    tmp->d = (double)r->id;
    return tmp;
}

/* ---- store ---- */

static struct db *db_for(const char *path, int cap) {
    struct db *db = dbs;
    while (db && strcmp(db->path, path)) db = db->next;
    if (!db) {
        db = calloc(1, sizeof *db);
        db->path = strdup(path);
        db->next = dbs;
        dbs = db;
    }
    if (cap > db->cap) {
        db->t = realloc(db->t, cap * sizeof *db->t);
        db->seq = realloc(db->seq, cap * sizeof *db->seq);
        for (int i = db->cap; i < cap; i++) {
            db->t[i] = table_new();
            db->seq[i] = 0;
        }
        db->cap = cap;
    }
    return db;
}

JNIEXPORT jlong JNICALL Java_io_objectbox_BoxStore_nativeCreateWithFlatOptions(
        JNIEnv *env, jclass cls, jbyteArray options, jbyteArray model) {
    jbyte *o = (*env)->GetByteArrayElements(env, options, NULL);
    jbyte *m = (*env)->GetByteArrayElements(env, model, NULL);
    char *path = fb_string(fb_ref((const uint8_t *)o), 0);
    struct store *st = calloc(1, sizeof *st);
    parse_model((const uint8_t *)m, st);
    for (int i = 0; i < st->n; i++) {
        struct entity *e = &st->e[i];
        if (e->id_prop >= 0 && (e->p[e->id_prop].flags & PROP_NOT_NULL)) { /* as the engine refuses it */
            throw(env, DB_SCHEMA_EXCEPTION, "Incompatible flags for ID property Property %s (%d, Long) (%s): %d",
                  e->p[e->id_prop].name, e->p[e->id_prop].id, e->name, PROP_NOT_NULL);
            (*env)->ReleaseByteArrayElements(env, model, m, JNI_ABORT);
            (*env)->ReleaseByteArrayElements(env, options, o, JNI_ABORT);
            return 0;
        }
    }
    int cap = 1;
    for (int i = 0; i < st->n; i++)
        if (st->e[i].id >= cap) cap = st->e[i].id + 1;
    pthread_mutex_lock(&lock);
    st->db = db_for(path ? path : "", cap);
    pthread_mutex_unlock(&lock);
    free(path);
    (*env)->ReleaseByteArrayElements(env, model, m, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, options, o, JNI_ABORT);
    return HANDLE(st);
}

/* The store's model stays allocated: cursors and queries finalized later still point into it. */
JNIEXPORT void JNICALL Java_io_objectbox_BoxStore_nativeDelete(JNIEnv *env, jclass cls, jlong store) {
    struct store *st = PTR(store);
    pthread_mutex_lock(&lock);
    if (st->db->writer && st->db->writer->st == st) {
        st->db->writer = NULL;
        pthread_cond_broadcast(&writer_gone);
    }
    pthread_mutex_unlock(&lock);
}

static jobject call_object(JNIEnv *env, jobject obj, const char *cls, const char *name, const char *sig,
                           jobject arg) {
    jclass c = (*env)->FindClass(env, cls);
    jobject r = (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, c, name, sig), arg);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

/* the field of property p, found by name in the class or its superclasses, and its JNI type */
static int resolve_field(JNIEnv *env, jclass cls, struct entity *e, struct prop *p) {
    static const char *prim[][2] = {{"boolean", "Z"}, {"byte", "B"}, {"char", "C"}, {"short", "S"},
                                    {"int", "I"}, {"long", "J"}, {"float", "F"}, {"double", "D"}};
    jstring name = (*env)->NewStringUTF(env, p->field);
    jobject c = (*env)->NewLocalRef(env, cls), f = NULL;
    while (c && !f) {
        f = call_object(env, c, "java/lang/Class", "getDeclaredField",
                        "(Ljava/lang/String;)Ljava/lang/reflect/Field;", name);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            f = NULL;
            jobject super = call_object(env, c, "java/lang/Class", "getSuperclass", "()Ljava/lang/Class;", NULL);
            (*env)->DeleteLocalRef(env, c);
            c = super;
        }
    }
    if (!f) {
        throw(env, DB_EXCEPTION, "Entity %s has no field %s for property %s", e->name, p->field, p->name);
        return 0;
    }
    jobject type = call_object(env, f, "java/lang/reflect/Field", "getType", "()Ljava/lang/Class;", NULL);
    jstring tn = call_object(env, type, "java/lang/Class", "getName", "()Ljava/lang/String;", NULL);
    const char *t = (*env)->GetStringUTFChars(env, tn, NULL);
    p->sig[0] = 0;
    for (int i = 0; i < 8; i++)
        if (!strcmp(t, prim[i][0])) strcpy(p->sig, prim[i][1]);
    if (!p->sig[0]) snprintf(p->sig, sizeof p->sig, t[0] == '[' ? "%s" : "L%s;", t);
    for (char *s = p->sig; *s; s++)
        if (*s == '.') *s = '/';
    (*env)->ReleaseStringUTFChars(env, tn, t);
    p->fid = (*env)->FromReflectedField(env, f);
    return 1;
}

JNIEXPORT jint JNICALL Java_io_objectbox_BoxStore_nativeRegisterEntityClass(
        JNIEnv *env, jclass cls, jlong store, jstring entityName, jclass entityClass) {
    struct store *st = PTR(store);
    const char *name = (*env)->GetStringUTFChars(env, entityName, NULL);
    struct entity *e = entity_named(st, name);
    if (!e) throw(env, DB_EXCEPTION, "Entity %s is not in the model", name);
    (*env)->ReleaseStringUTFChars(env, entityName, name);
    if (!e) return 0;
    e->cls = (*env)->NewGlobalRef(env, entityClass);
    for (int i = 0; i < e->n; i++)
        if (!(e->p[i].flags & PROP_VIRTUAL) && !resolve_field(env, entityClass, e, &e->p[i])) return 0;
    return e->id;
}

JNIEXPORT void JNICALL Java_io_objectbox_BoxStore_nativeRegisterCustomType(
        JNIEnv *env, jclass cls, jlong store, jint entityId, jint propertyId, jstring propertyName,
        jclass converterClass, jclass customType) {
    struct store *st = PTR(store);
    const char *name = (*env)->GetStringUTFChars(env, propertyName, NULL);
    struct prop *p = NULL;
    for (int i = 0; i < st->n; i++)
        for (int j = 0; st->e[i].id == entityId && j < st->e[i].n; j++)
            if (!strcmp(st->e[i].p[j].name, name)) p = &st->e[i].p[j];
    if (p) p->conv_class = (*env)->NewGlobalRef(env, converterClass);
    else throw(env, DB_EXCEPTION, "Property %s of entity %d is not in the model", name, entityId);
    (*env)->ReleaseStringUTFChars(env, propertyName, name);
}

/* ---- transactions ---- */

static void tx_snapshot(struct tx *tx) {
    struct db *db = tx->st->db;
    tx->cap = db->cap;
    tx->t = malloc(db->cap * sizeof *tx->t);
    tx->seq = malloc(db->cap * sizeof *tx->seq);
    tx->dirty = calloc(db->cap, 1);
    for (int i = 0; i < db->cap; i++) {
        (tx->t[i] = db->t[i])->refs++;
        tx->seq[i] = db->seq[i];
    }
    tx->active = 1;
}
static void tx_drop(struct tx *tx) {
    for (int i = 0; tx->t && i < tx->cap; i++) table_release(tx->t[i]);
    free(tx->t);
    free(tx->seq);
    free(tx->dirty);
    tx->t = NULL;
    tx->seq = NULL;
    tx->dirty = NULL;
    tx->active = 0;
}
static void tx_end(struct tx *tx) {
    tx_drop(tx);
    if (tx->write && tx->st->db->writer == tx) {
        tx->st->db->writer = NULL;
        pthread_cond_broadcast(&writer_gone);
    }
}

static jlong begin(JNIEnv *env, jlong store, int write) {
    struct tx *tx = calloc(1, sizeof *tx);
    tx->st = PTR(store);
    tx->write = write;
    tx->owner = pthread_self();
    pthread_mutex_lock(&lock);
    struct db *db = tx->st->db;
    if (write && db->writer && pthread_equal(db->writer->owner, tx->owner)) {
        pthread_mutex_unlock(&lock);
        free(tx);
        throw(env, ILLEGAL_STATE, "A write transaction is already active in this thread");
        return 0;
    }
    while (write && db->writer) pthread_cond_wait(&writer_gone, &lock);
    if (write) db->writer = tx;
    tx_snapshot(tx);
    pthread_mutex_unlock(&lock);
    return HANDLE(tx);
}
JNIEXPORT jlong JNICALL Java_io_objectbox_BoxStore_nativeBeginTx(JNIEnv *env, jclass cls, jlong store) {
    return begin(env, store, 1);
}
JNIEXPORT jlong JNICALL Java_io_objectbox_BoxStore_nativeBeginReadTx(JNIEnv *env, jclass cls, jlong store) {
    return begin(env, store, 0);
}

JNIEXPORT jintArray JNICALL Java_io_objectbox_Transaction_nativeCommit(JNIEnv *env, jobject obj, jlong handle) {
    struct tx *tx = PTR(handle);
    int ids[256], n = 0;
    pthread_mutex_lock(&lock);
    if (!tx->write || !tx->active) {
        pthread_mutex_unlock(&lock);
        throw(env, ILLEGAL_STATE, "No active write transaction to commit");
        return NULL;
    }
    struct db *db = tx->st->db;
    for (int i = 0; i < tx->cap; i++) {
        if (!tx->dirty[i]) continue;
        table_release(db->t[i]);
        (db->t[i] = tx->t[i])->refs++;
        db->seq[i] = tx->seq[i];
        if (n < 256) ids[n++] = i;
    }
    tx_end(tx);
    pthread_mutex_unlock(&lock);
    if (!n) return NULL;
    jintArray r = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, r, 0, n, ids);
    return r;
}

JNIEXPORT void JNICALL Java_io_objectbox_Transaction_nativeAbort(JNIEnv *env, jobject obj, jlong handle) {
    pthread_mutex_lock(&lock);
    tx_end(PTR(handle));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_objectbox_Transaction_nativeDestroy(JNIEnv *env, jobject obj, jlong handle) {
    struct tx *tx = PTR(handle);
    pthread_mutex_lock(&lock);
    tx_end(tx);
    pthread_mutex_unlock(&lock);
    free(tx);
}

JNIEXPORT void JNICALL Java_io_objectbox_Transaction_nativeRecycle(JNIEnv *env, jobject obj, jlong handle) {
    struct tx *tx = PTR(handle);
    pthread_mutex_lock(&lock);
    tx_drop(tx);
    tx->recycled = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_io_objectbox_Transaction_nativeRenew(JNIEnv *env, jobject obj, jlong handle) {
    struct tx *tx = PTR(handle);
    pthread_mutex_lock(&lock);
    tx_drop(tx);
    tx_snapshot(tx);
    tx->recycled = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_io_objectbox_Transaction_nativeIsActive(JNIEnv *env, jobject obj, jlong handle) {
    return ((struct tx *)PTR(handle))->active;
}
JNIEXPORT jboolean JNICALL Java_io_objectbox_Transaction_nativeIsRecycled(JNIEnv *env, jobject obj, jlong handle) {
    return ((struct tx *)PTR(handle))->recycled;
}
JNIEXPORT jboolean JNICALL Java_io_objectbox_Transaction_nativeIsReadOnly(JNIEnv *env, jobject obj, jlong handle) {
    return !((struct tx *)PTR(handle))->write;
}
JNIEXPORT jboolean JNICALL Java_io_objectbox_Transaction_nativeIsOwnerThread(JNIEnv *env, jobject obj, jlong handle) {
    return pthread_equal(((struct tx *)PTR(handle))->owner, pthread_self()) != 0;
}

JNIEXPORT jlong JNICALL Java_io_objectbox_Transaction_nativeCreateCursor(
        JNIEnv *env, jobject obj, jlong handle, jstring entityName, jclass entityClass) {
    struct tx *tx = PTR(handle);
    const char *name = (*env)->GetStringUTFChars(env, entityName, NULL);
    struct entity *e = entity_named(tx->st, name);
    if (!e) throw(env, DB_EXCEPTION, "Entity %s is not in the model", name);
    (*env)->ReleaseStringUTFChars(env, entityName, name);
    if (!e) return 0;
    struct cursor *c = calloc(1, sizeof *c);
    c->tx = tx;
    c->e = e;
    return HANDLE(c);
}

/* ---- cursors ---- */

/* the cursor's table in its transaction, copied before the transaction's first change to it;
 * call with the lock held */
static struct table *cursor_table(JNIEnv *env, struct cursor *c, int write) {
    struct tx *tx = c->tx;
    if (!tx->active) {
        throw(env, ILLEGAL_STATE, "The cursor's transaction is not active");
        return NULL;
    }
    if (write && !tx->write) {
        throw(env, ILLEGAL_STATE, "Cannot change data in a read transaction");
        return NULL;
    }
    if (write && !tx->dirty[c->e->id]) {
        struct table *old = tx->t[c->e->id];
        tx->t[c->e->id] = table_clone(old);
        table_release(old);
        tx->dirty[c->e->id] = 1;
    }
    return tx->t[c->e->id];
}

JNIEXPORT void JNICALL Java_io_objectbox_Cursor_nativeDestroy(JNIEnv *env, jobject obj, jlong cursor) {
    struct cursor *c = PTR(cursor);
    pthread_mutex_lock(&lock);
    rec_release(c->put);
    pthread_mutex_unlock(&lock);
    free(c);
}

JNIEXPORT jlong JNICALL Java_io_objectbox_Cursor_nativeRenew(JNIEnv *env, jobject obj, jlong cursor) {
    ((struct cursor *)PTR(cursor))->pos = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_io_objectbox_Cursor_nativePropertyId(JNIEnv *env, jobject obj, jlong cursor,
                                                                  jstring propertyName) {
    struct entity *e = ((struct cursor *)PTR(cursor))->e;
    const char *name = (*env)->GetStringUTFChars(env, propertyName, NULL);
    int id = 0;
    for (int i = 0; i < e->n; i++)
        if (!strcmp(e->p[i].name, name)) id = e->p[i].id;
    (*env)->ReleaseStringUTFChars(env, propertyName, name);
    return id;
}

/* ObjectBox hands the store to entities with relations (a __boxStore field); the app has none. */
JNIEXPORT void JNICALL Java_io_objectbox_Cursor_nativeSetBoxStoreForEntities(JNIEnv *env, jobject obj,
                                                                              jlong cursor, jobject boxStore) {
}

JNIEXPORT jlong JNICALL Java_io_objectbox_Cursor_nativeCount(JNIEnv *env, jobject obj, jlong cursor, jlong max) {
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, PTR(cursor), 0);
    jlong n = t ? t->n : 0;
    pthread_mutex_unlock(&lock);
    return max > 0 && n > max ? max : n;
}

JNIEXPORT jboolean JNICALL Java_io_objectbox_Cursor_nativeDeleteEntity(JNIEnv *env, jclass cls, jlong cursor,
                                                                        jlong key) {
    int at, found = 0;
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, PTR(cursor), 1);
    if (t && (found = table_find(t, key, &at))) {
        rec_release(t->r[at]);
        memmove(t->r + at, t->r + at + 1, (t->n - at - 1) * sizeof *t->r);
        t->n--;
    }
    pthread_mutex_unlock(&lock);
    return found;
}

JNIEXPORT void JNICALL Java_io_objectbox_Cursor_nativeDeleteAll(JNIEnv *env, jobject obj, jlong cursor) {
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, PTR(cursor), 1);
    for (int i = 0; t && i < t->n; i++) rec_release(t->r[i]);
    if (t) t->n = 0;
    pthread_mutex_unlock(&lock);
}

/* -- put: the collect calls fill the cursor's pending record; the completing one stores it -- */

static struct val *slot(JNIEnv *env, struct cursor *c, jint pid) {
    struct entity *e = c->e;
    if (pid <= 0) return NULL; /* an id of 0 skips the slot */
    if (pid > e->max_pid || e->pidx[pid] < 0) {
        throw(env, ILLEGAL_ARGUMENT, "Entity %s has no property with id %d", e->name, pid);
        return NULL;
    }
    struct val *v = &c->put->v[e->pidx[pid]];
    free(v->s);
    memset(v, 0, sizeof *v);
    return v;
}
static void put_num(JNIEnv *env, struct cursor *c, jint pid, jlong l, double d) {
    struct val *v = (*env)->ExceptionCheck(env) ? NULL : slot(env, c, pid);
    if (!v) return;
    v->set = 1;
    v->l = l;
    v->d = d;
}
static void put_str(JNIEnv *env, struct cursor *c, jint pid, jstring s) {
    struct val *v = (*env)->ExceptionCheck(env) ? NULL : slot(env, c, pid);
    if (!v || !s) return;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    v->set = 1;
    v->s = strdup(chars);
    v->len = strlen(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}
static void put_bytes(JNIEnv *env, struct cursor *c, jint pid, jbyteArray b) {
    struct val *v = (*env)->ExceptionCheck(env) ? NULL : slot(env, c, pid);
    if (!v || !b) return;
    v->set = 1;
    v->len = (*env)->GetArrayLength(env, b);
    v->s = malloc(v->len + 1);
    (*env)->GetByteArrayRegion(env, b, 0, v->len, (jbyte *)v->s);
}

static void collect_start(struct cursor *c, jint flags) {
    pthread_mutex_lock(&lock);
    if ((flags & PUT_FIRST) || !c->put) {
        rec_release(c->put);
        c->put = rec_new(c->e);
    }
    pthread_mutex_unlock(&lock);
}

static jlong collect_end(JNIEnv *env, struct cursor *c, jlong key, jint flags) {
    if (!(flags & PUT_COMPLETE) || (*env)->ExceptionCheck(env)) return 0;
    struct entity *e = c->e;
    int at;
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, c, 1);
    jlong *seq = &c->tx->seq[e->id];
    if (t && key > *seq && !(e->id_prop >= 0 && (e->p[e->id_prop].flags & PROP_ID_SELF_ASSIGNABLE))) {
        throw(env, ILLEGAL_ARGUMENT, "ID is higher or equal to internal ID sequence: %lld (vs. %lld). "
              "Use ID 0 (zero) to insert new entities.", (long long)key, (long long)*seq + 1);
        t = NULL;
    }
    if (!t) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    struct rec *r = c->put;
    c->put = NULL;
    if (!key) key = *seq + 1;
    if (key > *seq) *seq = key;
    r->id = key;
    if (table_find(t, key, &at)) {
        rec_release(t->r[at]);
        t->r[at] = r;
    } else {
        if (t->n == t->cap) t->r = realloc(t->r, (t->cap = t->cap * 2 + 8) * sizeof *t->r);
        memmove(t->r + at + 1, t->r + at, (t->n - at) * sizeof *t->r);
        t->r[at] = r;
        t->n++;
    }
    pthread_mutex_unlock(&lock);
    return key;
}

JNIEXPORT jlong JNICALL Java_io_objectbox_Cursor_collect313311(
        JNIEnv *env, jclass cls, jlong cursor, jlong keyIfComplete, jint flags,
        jint idStr1, jstring valueStr1, jint idStr2, jstring valueStr2, jint idStr3, jstring valueStr3,
        jint idBA1, jbyteArray valueBA1,
        jint idLong1, jlong valueLong1, jint idLong2, jlong valueLong2, jint idLong3, jlong valueLong3,
        jint idInt1, jint valueInt1, jint idInt2, jint valueInt2, jint idInt3, jint valueInt3,
        jint idFloat1, jfloat valueFloat1, jint idDouble1, jdouble valueDouble1) {
    struct cursor *c = PTR(cursor);
    collect_start(c, flags);
    put_str(env, c, idStr1, valueStr1);
    put_str(env, c, idStr2, valueStr2);
    put_str(env, c, idStr3, valueStr3);
    put_bytes(env, c, idBA1, valueBA1);
    put_num(env, c, idLong1, valueLong1, valueLong1);
    put_num(env, c, idLong2, valueLong2, valueLong2);
    put_num(env, c, idLong3, valueLong3, valueLong3);
    put_num(env, c, idInt1, valueInt1, valueInt1);
    put_num(env, c, idInt2, valueInt2, valueInt2);
    put_num(env, c, idInt3, valueInt3, valueInt3);
    put_num(env, c, idFloat1, (jlong)valueFloat1, valueFloat1);
    put_num(env, c, idDouble1, (jlong)valueDouble1, valueDouble1);
    return collect_end(env, c, keyIfComplete, flags);
}

JNIEXPORT jlong JNICALL Java_io_objectbox_Cursor_collect400000(
        JNIEnv *env, jclass cls, jlong cursor, jlong keyIfComplete, jint flags,
        jint idStr1, jstring valueStr1, jint idStr2, jstring valueStr2,
        jint idStr3, jstring valueStr3, jint idStr4, jstring valueStr4) {
    struct cursor *c = PTR(cursor);
    collect_start(c, flags);
    put_str(env, c, idStr1, valueStr1);
    put_str(env, c, idStr2, valueStr2);
    put_str(env, c, idStr3, valueStr3);
    put_str(env, c, idStr4, valueStr4);
    return collect_end(env, c, keyIfComplete, flags);
}

/* -- reading: Java objects built from records -- */

static jvalue prim(char kind, struct val *v) {
    jvalue j;
    memset(&j, 0, sizeof j);
    if (!v->set) return j;
    switch (kind) {
        case 'Z': j.z = v->l != 0; break;
        case 'B': j.b = (jbyte)v->l; break;
        case 'C': j.c = (jchar)v->l; break;
        case 'S': j.s = (jshort)v->l; break;
        case 'I': j.i = (jint)v->l; break;
        case 'F': j.f = (jfloat)v->d; break;
        case 'D': j.d = v->d; break;
        default: j.j = v->l;
    }
    return j;
}

/* a Java object of JNI type sig for a stored value (String, byte[], Date or a primitive wrapper) */
static jobject new_object(JNIEnv *env, const char *sig, struct val *v) {
    static const char *wrappers[][2] = {
        {"Ljava/lang/Boolean;", "Z"}, {"Ljava/lang/Byte;", "B"}, {"Ljava/lang/Character;", "C"},
        {"Ljava/lang/Short;", "S"}, {"Ljava/lang/Integer;", "I"}, {"Ljava/lang/Long;", "J"},
        {"Ljava/lang/Float;", "F"}, {"Ljava/lang/Double;", "D"}};
    if (!v->set) return NULL;
    if (!strcmp(sig, "Ljava/lang/String;")) return (*env)->NewStringUTF(env, v->s);
    if (!strcmp(sig, "[B")) {
        jbyteArray a = (*env)->NewByteArray(env, v->len);
        (*env)->SetByteArrayRegion(env, a, 0, v->len, (const jbyte *)v->s);
        return a;
    }
    char name[256], method[300];
    snprintf(name, sizeof name, "%.*s", (int)strlen(sig) - 2, sig + 1);
    jclass cls = (*env)->FindClass(env, name);
    if (!cls) return NULL;
    jobject r = NULL;
    jvalue arg = prim('J', v);
    if (!strcmp(sig, "Ljava/util/Date;")) {
        r = (*env)->NewObjectA(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), &arg);
    }
    for (int i = 0; i < 8; i++) {
        if (strcmp(sig, wrappers[i][0])) continue;
        snprintf(method, sizeof method, "(%s)%s", wrappers[i][1], sig);
        arg = prim(wrappers[i][1][0], v);
        r = (*env)->CallStaticObjectMethodA(env, cls, (*env)->GetStaticMethodID(env, cls, "valueOf", method), &arg);
    }
    if (!r && !(*env)->ExceptionCheck(env))
        throw(env, DB_EXCEPTION, "Cannot make a %s of a stored value", sig);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

/* the Java type in which a converter receives the stored value, by property type */
static const char *db_type_sig(int type) {
    static const char *sigs[] = {NULL, "Ljava/lang/Boolean;", "Ljava/lang/Byte;", "Ljava/lang/Short;",
                                 "Ljava/lang/Character;", "Ljava/lang/Integer;", "Ljava/lang/Long;",
                                 "Ljava/lang/Float;", "Ljava/lang/Double;", "Ljava/lang/String;",
                                 "Ljava/util/Date;"};
    return type == 23 ? "[B" : type > 0 && type <= 10 ? sigs[type] : "Ljava/lang/Long;";
}

static int field_value(JNIEnv *env, struct entity *e, struct rec *r, int pi, jvalue *out) {
    struct prop *p = &e->p[pi];
    struct val tmp, *v = rec_val(e, r, pi, &tmp);
    if (!p->conv_class) {
        if (p->sig[0] != 'L' && p->sig[0] != '[') *out = prim(p->sig[0], v);
        else out->l = new_object(env, p->sig, v);
        return !(*env)->ExceptionCheck(env);
    }
    if (!p->conv) { /* one converter instance per property, made at its first use */
        jobject conv = (*env)->NewObject(env, p->conv_class, (*env)->GetMethodID(env, p->conv_class, "<init>", "()V"));
        if (!conv) return 0;
        p->conv = (*env)->NewGlobalRef(env, conv);
        (*env)->DeleteLocalRef(env, conv);
    }
    jobject dbValue = new_object(env, db_type_sig(p->type), v);
    if ((*env)->ExceptionCheck(env)) return 0;
    jmethodID m = (*env)->GetMethodID(env, p->conv_class, "convertToEntityProperty",
                                      "(Ljava/lang/Object;)Ljava/lang/Object;");
    out->l = m ? (*env)->CallObjectMethod(env, p->conv, m, dbValue) : NULL;
    if (dbValue) (*env)->DeleteLocalRef(env, dbValue);
    return !(*env)->ExceptionCheck(env);
}

static jobject make_entity(JNIEnv *env, struct entity *e, struct rec *r) {
    jvalue *args = calloc(e->n ? e->n : 1, sizeof *args);
    int n = 0, ok = 1;
    jobject obj = NULL;
    for (int i = 0; ok && i < e->n; i++)
        if (!(e->p[i].flags & PROP_VIRTUAL)) ok = field_value(env, e, r, i, &args[n++]);
    if (ok && (e->flags & FLAG_NO_ARG_CONSTRUCTOR)) {
        jmethodID ctor = (*env)->GetMethodID(env, e->cls, "<init>", "()V");
        obj = ctor ? (*env)->NewObject(env, e->cls, ctor) : NULL;
        for (int i = 0, k = 0; obj && i < e->n; i++) {
            struct prop *p = &e->p[i];
            if (p->flags & PROP_VIRTUAL) continue;
            jvalue a = args[k++];
            switch (p->sig[0]) {
                case 'Z': (*env)->SetBooleanField(env, obj, p->fid, a.z); break;
                case 'B': (*env)->SetByteField(env, obj, p->fid, a.b); break;
                case 'C': (*env)->SetCharField(env, obj, p->fid, a.c); break;
                case 'S': (*env)->SetShortField(env, obj, p->fid, a.s); break;
                case 'I': (*env)->SetIntField(env, obj, p->fid, a.i); break;
                case 'J': (*env)->SetLongField(env, obj, p->fid, a.j); break;
                case 'F': (*env)->SetFloatField(env, obj, p->fid, a.f); break;
                case 'D': (*env)->SetDoubleField(env, obj, p->fid, a.d); break;
                default: (*env)->SetObjectField(env, obj, p->fid, a.l);
            }
        }
    } else if (ok) {
        if (!e->ctor) { /* the constructor taking all properties in model order */
            char sig[4096] = "(";
            for (int i = 0; i < e->n; i++)
                if (!(e->p[i].flags & PROP_VIRTUAL)) strncat(sig, e->p[i].sig, sizeof sig - strlen(sig) - 4);
            strcat(sig, ")V");
            e->ctor = (*env)->GetMethodID(env, e->cls, "<init>", sig);
            if (!e->ctor) {
                (*env)->ExceptionClear(env);
                throw(env, DB_EXCEPTION, "Entity %s has no constructor %s taking all its properties in model "
                      "order, and no flag to use its no-arg constructor", e->name, sig);
            }
        }
        if (e->ctor) obj = (*env)->NewObjectA(env, e->cls, e->ctor, args);
    }
    for (int i = 0, k = 0; i < e->n; i++) {
        struct prop *p = &e->p[i];
        if (p->flags & PROP_VIRTUAL) continue;
        if ((p->sig[0] == 'L' || p->sig[0] == '[') && k < n && args[k].l) (*env)->DeleteLocalRef(env, args[k].l);
        k++;
    }
    free(args);
    return obj;
}

/* one record of the cursor's table by position (first/next), built into its object */
static jobject entity_at(JNIEnv *env, struct cursor *c, int pos) {
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, c, 0);
    struct rec *r = t && pos < t->n ? t->r[pos] : NULL;
    if (r) r->refs++;
    pthread_mutex_unlock(&lock);
    if (!r) return NULL;
    jobject obj = make_entity(env, c->e, r);
    pthread_mutex_lock(&lock);
    rec_release(r);
    pthread_mutex_unlock(&lock);
    return obj;
}

JNIEXPORT jobject JNICALL Java_io_objectbox_Cursor_nativeFirstEntity(JNIEnv *env, jclass cls, jlong cursor) {
    struct cursor *c = PTR(cursor);
    c->pos = 0;
    return entity_at(env, c, 0);
}

JNIEXPORT jobject JNICALL Java_io_objectbox_Cursor_nativeNextEntity(JNIEnv *env, jclass cls, jlong cursor) {
    struct cursor *c = PTR(cursor);
    return entity_at(env, c, ++c->pos);
}

/* ---- queries ---- */

static int prop_index(JNIEnv *env, struct entity *e, jint pid) {
    if (pid > 0 && pid <= e->max_pid && e->pidx[pid] >= 0) return e->pidx[pid];
    throw(env, ILLEGAL_ARGUMENT, "Entity %s has no property with id %d", e->name, pid);
    return -1;
}

JNIEXPORT jlong JNICALL Java_io_objectbox_query_QueryBuilder_nativeCreate(JNIEnv *env, jobject obj, jlong store,
                                                                          jstring entityName) {
    const char *name = (*env)->GetStringUTFChars(env, entityName, NULL);
    struct entity *e = entity_named(PTR(store), name);
    if (!e) throw(env, DB_EXCEPTION, "Entity %s is not in the model", name);
    (*env)->ReleaseStringUTFChars(env, entityName, name);
    if (!e) return 0;
    struct query *q = calloc(1, sizeof *q);
    q->e = e;
    return HANDLE(q);
}

static void query_free(struct query *q) {
    for (int i = 0; i < q->nc; i++) free(q->c[i].s);
    free(q->c);
    free(q->o);
    free(q);
}

JNIEXPORT void JNICALL Java_io_objectbox_query_QueryBuilder_nativeDestroy(JNIEnv *env, jobject obj, jlong handle) {
    query_free(PTR(handle));
}

JNIEXPORT jlong JNICALL Java_io_objectbox_query_QueryBuilder_nativeBuild(JNIEnv *env, jobject obj, jlong handle) {
    struct query *b = PTR(handle), *q = calloc(1, sizeof *q);
    *q = *b;
    q->c = malloc((b->nc + 1) * sizeof *q->c);
    memcpy(q->c, b->c, b->nc * sizeof *q->c);
    for (int i = 0; i < q->nc; i++)
        if (q->c[i].s) q->c[i].s = strdup(q->c[i].s);
    q->o = malloc((b->no + 1) * sizeof *q->o);
    memcpy(q->o, b->o, b->no * sizeof *q->o);
    return HANDLE(q);
}

JNIEXPORT void JNICALL Java_io_objectbox_query_QueryBuilder_nativeOrder(JNIEnv *env, jobject obj, jlong handle,
                                                                        jint propertyId, jint flags) {
    struct query *q = PTR(handle);
    int pi = prop_index(env, q->e, propertyId);
    if (pi < 0) return;
    q->o = realloc(q->o, (q->no + 1) * sizeof *q->o);
    q->o[q->no++] = (struct order){pi, flags};
}

/* all conditions of a query hold at once; a condition's handle is its number */
static jlong add_cond(struct query *q, struct cond c) {
    q->c = realloc(q->c, (q->nc + 1) * sizeof *q->c);
    q->c[q->nc++] = c;
    return q->nc;
}

JNIEXPORT jlong JNICALL Java_io_objectbox_query_QueryBuilder_nativeEqual__JIJ(JNIEnv *env, jobject obj, jlong handle,
                                                                              jint propertyId, jlong value) {
    struct query *q = PTR(handle);
    int pi = prop_index(env, q->e, propertyId);
    if (pi < 0) return 0;
    int type = q->e->p[pi].type;
    if (!(type >= 1 && type <= 6) && type != 10 && type != 12) {
        throw(env, ILLEGAL_ARGUMENT, "Property %s is not of an integer type", q->e->p[pi].name);
        return 0;
    }
    return add_cond(q, (struct cond){.pi = pi, .l = value});
}

JNIEXPORT jlong JNICALL Java_io_objectbox_query_QueryBuilder_nativeEqual__JILjava_lang_String_2Z(
        JNIEnv *env, jobject obj, jlong handle, jint propertyId, jstring value, jboolean caseSensitive) {
    struct query *q = PTR(handle);
    int pi = prop_index(env, q->e, propertyId);
    if (pi < 0) return 0;
    if (q->e->p[pi].type != 9) {
        throw(env, ILLEGAL_ARGUMENT, "Property %s is not of type String", q->e->p[pi].name);
        return 0;
    }
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    jlong h = add_cond(q, (struct cond){.pi = pi, .str = 1, .cs = caseSensitive, .s = strdup(s)});
    (*env)->ReleaseStringUTFChars(env, value, s);
    return h;
}

JNIEXPORT void JNICALL Java_io_objectbox_query_Query_nativeDestroy(JNIEnv *env, jobject obj, jlong handle) {
    query_free(PTR(handle));
}

static int matches(struct query *q, struct rec *r) {
    for (int i = 0; i < q->nc; i++) {
        struct cond *c = &q->c[i];
        struct val tmp, *v = rec_val(q->e, r, c->pi, &tmp);
        if (!v->set) return 0;
        if (c->str ? (c->cs ? strcmp(v->s, c->s) : strcasecmp(v->s, c->s)) != 0 : v->l != c->l) return 0;
    }
    return 1;
}

static int compare(const void *a, const void *b, void *arg) {
    struct query *q = arg;
    struct rec *ra = *(struct rec *const *)a, *rb = *(struct rec *const *)b;
    for (int i = 0; i < q->no; i++) {
        struct order *o = &q->o[i];
        int type = q->e->p[o->pi].type, cmp;
        struct val ta, tb, *va = rec_val(q->e, ra, o->pi, &ta), *vb = rec_val(q->e, rb, o->pi, &tb);
        if ((!va->set || !vb->set) && !(o->flags & ORDER_NULLS_ZERO)) {
            if (va->set == vb->set) continue;
            return (va->set ? 1 : -1) * (o->flags & ORDER_NULLS_LAST ? -1 : 1);
        }
        if (type == 9 || type == 23) {
            const char *sa = va->set ? va->s : "", *sb = vb->set ? vb->s : "";
            if (type == 23) cmp = memcmp(sa, sb, va->len < vb->len ? va->len : vb->len) ?: va->len - vb->len;
            else cmp = o->flags & ORDER_CASE_SENSITIVE ? strcmp(sa, sb) : strcasecmp(sa, sb);
        } else if (type == 7 || type == 8) {
            double da = va->set ? va->d : 0, db = vb->set ? vb->d : 0;
            cmp = (da > db) - (da < db);
        } else {
            jlong la = va->set ? va->l : 0, lb = vb->set ? vb->l : 0;
            cmp = o->flags & ORDER_UNSIGNED ? ((uint64_t)la > (uint64_t)lb) - ((uint64_t)la < (uint64_t)lb)
                                            : (la > lb) - (la < lb);
        }
        if (cmp) return o->flags & ORDER_DESCENDING ? -cmp : cmp;
    }
    return (ra->id > rb->id) - (ra->id < rb->id);
}

JNIEXPORT jobject JNICALL Java_io_objectbox_query_Query_nativeFind(JNIEnv *env, jobject obj, jlong handle,
                                                                   jlong cursor, jlong offset, jlong limit) {
    struct query *q = PTR(handle);
    pthread_mutex_lock(&lock);
    struct table *t = cursor_table(env, PTR(cursor), 0);
    if (!t) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    struct rec **hits = malloc((t->n + 1) * sizeof *hits);
    int n = 0;
    for (int i = 0; i < t->n; i++)
        if (matches(q, t->r[i])) (hits[n++] = t->r[i])->refs++;
    pthread_mutex_unlock(&lock);
    if (q->no) qsort_r(hits, n, sizeof *hits, compare, q);
    int from = offset < n ? (int)offset : n, to = limit > 0 && from + limit < n ? from + (int)limit : n;

    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "(I)V"), to - from);
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    for (int i = from; list && i < to; i++) {
        jobject item = make_entity(env, q->e, hits[i]);
        if (!item) list = NULL;
        else {
            (*env)->CallBooleanMethod(env, list, add, item);
            (*env)->DeleteLocalRef(env, item);
        }
    }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n; i++) rec_release(hits[i]);
    pthread_mutex_unlock(&lock);
    free(hits);
    return list;
}
