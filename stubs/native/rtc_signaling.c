/*
 * Stand-in for the RTC kit's native room client (librtc_signaling): the vendor library is not
 * rebuilt. It keeps the room server settings of roomInit and answers roomTokenGet on its own
 * thread by asking the room server over plain HTTP (GET /token?...), whose answer is a text body
 * of key=value lines (code, err, host, port, ssl, path, useDomain, domain, tokenId, signature,
 * extraHosts); the result goes to HiCloudRoomCallback.onGetRoomToken. No TLS is spoken: the
 * room server is asked over plain HTTP whatever the secure-room setting says.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *g_vm;

struct room_client {
    pthread_mutex_t lock;
    char *room_server; /* host:port */
    char *room_host;   /* request header value (n_rsh) */
};

struct token_request {
    char *server;
    char *host_header;
    char *req_id, *service_id, *service_key, *user_id, *role, *room;
    jobject callback;
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_room_RoomClient_roomClientCreate(JNIEnv *env, jclass cls) {
    struct room_client *client = calloc(1, sizeof(*client));
    pthread_mutex_init(&client->lock, NULL);
    client->room_server = strdup("");
    client->room_host = strdup("");
    return (jlong) (intptr_t) client;
}

JNIEXPORT void JNICALL Java_com_zalmevik_room_RoomClient_roomClientDestroy(JNIEnv *env, jclass cls, jlong ptr) {
    struct room_client *client = (struct room_client *) (intptr_t) ptr;
    if (client == NULL) {
        return;
    }
    free(client->room_server);
    free(client->room_host);
    pthread_mutex_destroy(&client->lock);
    free(client);
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_room_RoomClient_roomLoggerSet(JNIEnv *env, jclass cls, jobject logger) {
    return logger == NULL ? 0 : (jlong) (intptr_t) (*env)->NewGlobalRef(env, logger);
}

JNIEXPORT void JNICALL Java_com_zalmevik_room_RoomClient_roomLoggerDestroy(JNIEnv *env, jclass cls, jlong handler) {
    if (handler != 0) {
        (*env)->DeleteGlobalRef(env, (jobject) (intptr_t) handler);
    }
}

/* Keeps the room server address; the area server is not used by this stand-in. 0 on success. */
JNIEXPORT jint JNICALL Java_com_zalmevik_room_RoomClient_roomInit(JNIEnv *env, jclass cls, jlong ptr, jint net_type,
        jstring area_code, jstring area_server_ip, jstring area_host, jstring room_server_ip, jstring room_host,
        jstring dns_ip, jboolean secure_area, jboolean secure_room) {
    struct room_client *client = (struct room_client *) (intptr_t) ptr;
    if (client == NULL) {
        return -1;
    }
    pthread_mutex_lock(&client->lock);
    free(client->room_server);
    free(client->room_host);
    client->room_server = dup_jstring(env, room_server_ip);
    client->room_host = dup_jstring(env, room_host);
    int ret = client->room_server[0] == '\0' ? -1 : 0;
    pthread_mutex_unlock(&client->lock);
    return ret;
}

static void url_encode(const char *in, char *out, size_t out_size) {
    static const char hex[] = "0123456789ABCDEF";
    size_t o = 0;
    for (const unsigned char *p = (const unsigned char *) in; *p && o + 4 < out_size; p++) {
        if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') || strchr("-_.~", *p)) {
            out[o++] = (char) *p;
        } else {
            out[o++] = '%';
            out[o++] = hex[*p >> 4];
            out[o++] = hex[*p & 15];
        }
    }
    out[o] = '\0';
}

/* Sends the request and reads the whole answer; returns the HTTP status or -1, body in *body. */
static int http_get(const char *server, const char *host_header, const char *path, char **body) {
    char host[256];
    const char *port = "80";
    snprintf(host, sizeof(host), "%s", server);
    char *colon = strrchr(host, ':');
    if (colon != NULL) {
        *colon = '\0';
        port = colon + 1;
    }
    struct addrinfo hints = {0}, *res = NULL;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return -1;
    }
    int fd = -1;
    for (struct addrinfo *ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
            break;
        }
        if (fd >= 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    if (fd < 0) {
        return -1;
    }
    char request[4096];
    int n = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path,
                     host_header[0] ? host_header : server);
    if (write(fd, request, n) != n) {
        close(fd);
        return -1;
    }
    size_t cap = 4096, len = 0;
    char *buf = malloc(cap);
    ssize_t r;
    while ((r = read(fd, buf + len, cap - len - 1)) > 0) {
        len += r;
        if (cap - len < 2) {
            cap *= 2;
            buf = realloc(buf, cap);
        }
    }
    close(fd);
    buf[len] = '\0';
    int status = -1;
    sscanf(buf, "HTTP/%*s %d", &status);
    char *start = strstr(buf, "\r\n\r\n");
    *body = strdup(start ? start + 4 : "");
    free(buf);
    return status;
}

/* Finds "key=value" on its own line of the body; returns a new string ("" when absent). */
static char *body_value(const char *body, const char *key) {
    size_t key_len = strlen(key);
    const char *line = body;
    while (line && *line) {
        if (strncmp(line, key, key_len) == 0 && line[key_len] == '=') {
            const char *value = line + key_len + 1;
            size_t len = strcspn(value, "\r\n");
            char *out = malloc(len + 1);
            memcpy(out, value, len);
            out[len] = '\0';
            return out;
        }
        line = strchr(line, '\n');
        if (line) {
            line++;
        }
    }
    return strdup("");
}

static void free_request(struct token_request *req) {
    free(req->server);
    free(req->host_header);
    free(req->req_id);
    free(req->service_id);
    free(req->service_key);
    free(req->user_id);
    free(req->role);
    free(req->room);
    free(req);
}

static void *token_thread(void *arg) {
    struct token_request *req = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);

    int code;
    char *body = NULL;
    char *err = NULL;
    char query[2048], a[6][256];
    url_encode(req->req_id, a[0], sizeof(a[0]));
    url_encode(req->service_id, a[1], sizeof(a[1]));
    url_encode(req->service_key, a[2], sizeof(a[2]));
    url_encode(req->user_id, a[3], sizeof(a[3]));
    url_encode(req->role, a[4], sizeof(a[4]));
    url_encode(req->room, a[5], sizeof(a[5]));
    snprintf(query, sizeof(query), "/token?reqId=%s&serviceId=%s&serviceKey=%s&userId=%s&role=%s&room=%s",
             a[0], a[1], a[2], a[3], a[4], a[5]);
    int status = http_get(req->server, req->host_header, query, &body);
    if (status < 0) {
        code = -1;
        err = strdup("room server unreachable");
        body = body ? body : strdup("");
    } else {
        char *c = body_value(body, "code");
        code = c[0] ? atoi(c) : (status == 200 ? 0 : status);
        free(c);
        err = body_value(body, "err");
    }
    char *host = body_value(body, "host"), *port = body_value(body, "port"), *ssl = body_value(body, "ssl");
    char *path = body_value(body, "path"), *use_domain = body_value(body, "useDomain"), *domain = body_value(body, "domain");
    char *token_id = body_value(body, "tokenId"), *signature = body_value(body, "signature");
    char *extra = body_value(body, "extraHosts");

    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    int extra_count = 0;
    for (char *p = extra; *p; p++) {
        extra_count += *p == ',';
    }
    extra_count = extra[0] ? extra_count + 1 : 0;
    jobjectArray extra_hosts = (*env)->NewObjectArray(env, extra_count, string_class, NULL);
    char *save = NULL;
    int i = 0;
    for (char *tok = strtok_r(extra, ",", &save); tok != NULL; tok = strtok_r(NULL, ",", &save)) {
        jstring s = (*env)->NewStringUTF(env, tok);
        (*env)->SetObjectArrayElement(env, extra_hosts, i++, s);
        (*env)->DeleteLocalRef(env, s);
    }

    jclass cls = (*env)->GetObjectClass(env, req->callback);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onGetRoomToken",
            "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;IZLjava/lang/String;ZLjava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)V");
    if (mid != NULL) {
        (*env)->CallVoidMethod(env, req->callback, mid, (*env)->NewStringUTF(env, req->req_id), (jint) code,
                (*env)->NewStringUTF(env, err), (*env)->NewStringUTF(env, host), (jint) atoi(port),
                (jboolean) (atoi(ssl) != 0), (*env)->NewStringUTF(env, path), (jboolean) (atoi(use_domain) != 0),
                (*env)->NewStringUTF(env, domain), (*env)->NewStringUTF(env, token_id),
                (*env)->NewStringUTF(env, signature), extra_hosts);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteGlobalRef(env, req->callback);
    free(host); free(port); free(ssl); free(path); free(use_domain); free(domain);
    free(token_id); free(signature); free(extra); free(err); free(body);
    free_request(req);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Starts the token request; 0 when it was sent off, -1 when no room server is set. */
JNIEXPORT jint JNICALL Java_com_zalmevik_room_RoomClient_roomTokenGet(JNIEnv *env, jclass cls, jlong ptr,
        jstring req_id, jstring service_id, jstring service_key, jstring user_id, jstring role, jstring room_name,
        jobject callback) {
    struct room_client *client = (struct room_client *) (intptr_t) ptr;
    if (client == NULL || callback == NULL) {
        return -1;
    }
    struct token_request *req = calloc(1, sizeof(*req));
    pthread_mutex_lock(&client->lock);
    req->server = strdup(client->room_server);
    req->host_header = strdup(client->room_host);
    pthread_mutex_unlock(&client->lock);
    if (req->server[0] == '\0') {
        free(req->server);
        free(req->host_header);
        free(req);
        return -1;
    }
    req->req_id = dup_jstring(env, req_id);
    req->service_id = dup_jstring(env, service_id);
    req->service_key = dup_jstring(env, service_key);
    req->user_id = dup_jstring(env, user_id);
    req->role = dup_jstring(env, role);
    req->room = dup_jstring(env, room_name);
    req->callback = (*env)->NewGlobalRef(env, callback);
    pthread_t thread;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int rc = pthread_create(&thread, &attr, token_thread, req);
    pthread_attr_destroy(&attr);
    if (rc != 0) {
        (*env)->DeleteGlobalRef(env, req->callback);
        free_request(req);
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalmevik_room_RoomClient_roomNetworkChanged(JNIEnv *env, jclass cls, jlong ptr) {
}
