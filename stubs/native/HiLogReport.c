/*
 * Stand-in for the RTC kit's native QoS log reporter (libHiLogReport): the vendor library, which
 * uploads reports to the vendor's log service, is not rebuilt. A context keeps the reports it is
 * given as lines (type TAB payload) in the store file named at initialize, or in memory for
 * ":memory:"; nothing is uploaded. initialize takes the values in the order LogReport passes them:
 * store path, device id, app key, strategy URL, DNS server, extra IP list.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct report_ctx {
    pthread_mutex_t lock;
    FILE *store; /* NULL for an in-memory store */
    long reports;
};

struct dict {
    char *text; /* key=value pairs joined by '&' */
};

static void append(char **text, const char *piece) {
    size_t old = *text ? strlen(*text) : 0;
    *text = realloc(*text, old + strlen(piece) + 1);
    strcpy(*text + old, piece);
}

static int store_line(struct report_ctx *ctx, const char *type, const char *payload) {
    pthread_mutex_lock(&ctx->lock);
    int ok = 1;
    if (ctx->store != NULL) {
        ok = fprintf(ctx->store, "%s\t%s\n", type, payload) > 0 && fflush(ctx->store) == 0;
    }
    if (ok) {
        ctx->reports++;
    }
    pthread_mutex_unlock(&ctx->lock);
    return ok;
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_logreport_LogReportNative_initialize(JNIEnv *env, jobject self,
        jstring db, jstring device_id, jstring app_key, jstring url, jstring dns_ip, jstring extra_ip_list) {
    if (db == NULL) {
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, db, NULL);
    FILE *store = NULL;
    if (strcmp(path, ":memory:") != 0) {
        store = fopen(path, "a");
        if (store == NULL) {
            (*env)->ReleaseStringUTFChars(env, db, path);
            return 0;
        }
    }
    (*env)->ReleaseStringUTFChars(env, db, path);
    struct report_ctx *ctx = calloc(1, sizeof(*ctx));
    pthread_mutex_init(&ctx->lock, NULL);
    ctx->store = store;
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_logreport_LogReportNative_createDict(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct dict));
}

JNIEXPORT jboolean JNICALL Java_com_zalmevik_logreport_LogReportNative_addToDict(JNIEnv *env, jobject self, jlong ptr,
        jstring key, jstring value) {
    struct dict *d = (struct dict *) (intptr_t) ptr;
    if (d == NULL || key == NULL || value == NULL) {
        return JNI_FALSE;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    if (d->text != NULL) {
        append(&d->text, "&");
    }
    append(&d->text, k);
    append(&d->text, "=");
    append(&d->text, v);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zalmevik_logreport_LogReportNative_reportDict(JNIEnv *env, jobject self,
        jlong instance, jstring type, jlong ptr) {
    struct report_ctx *ctx = (struct report_ctx *) (intptr_t) instance;
    struct dict *d = (struct dict *) (intptr_t) ptr;
    if (ctx == NULL || d == NULL || type == NULL) {
        return JNI_FALSE;
    }
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    int ok = store_line(ctx, t, d->text ? d->text : "");
    (*env)->ReleaseStringUTFChars(env, type, t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zalmevik_logreport_LogReportNative_releaseDict(JNIEnv *env, jobject self, jlong ptr) {
    struct dict *d = (struct dict *) (intptr_t) ptr;
    if (d == NULL) {
        return JNI_FALSE;
    }
    free(d->text);
    free(d);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zalmevik_logreport_LogReportNative_reportJson(JNIEnv *env, jobject self,
        jlong instance, jstring log, jstring type) {
    struct report_ctx *ctx = (struct report_ctx *) (intptr_t) instance;
    if (ctx == NULL || log == NULL || type == NULL) {
        return JNI_FALSE;
    }
    const char *l = (*env)->GetStringUTFChars(env, log, NULL);
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    int ok = store_line(ctx, t, l);
    (*env)->ReleaseStringUTFChars(env, log, l);
    (*env)->ReleaseStringUTFChars(env, type, t);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zalmevik_logreport_LogReportNative_destroy(JNIEnv *env, jobject self, jlong instance) {
    struct report_ctx *ctx = (struct report_ctx *) (intptr_t) instance;
    if (ctx == NULL) {
        return JNI_FALSE;
    }
    if (ctx->store != NULL) {
        fclose(ctx->store);
    }
    pthread_mutex_destroy(&ctx->lock);
    free(ctx);
    return JNI_TRUE;
}
