/*
 * Stand-in for the RTC kit's native DNS client (libHiNetUtils): the vendor library (its own DNS
 * and HTTP-DNS lookups) is not rebuilt. query answers from the cache set with setCache (until its
 * entry expires), then from the extra domain list option (a JSON array of "domain:ip" strings),
 * then from the system resolver. The name server, HTTP-DNS server and log path options are kept
 * but not used.
 */
#include <arpa/inet.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>

/* HiDnsOption ordinals */
#define DNS_OPT_COUNT 4
#define DNS_OPT_IPDOMAIN_LIST 2

struct host_entry {
    char *domain;
    char *ip;
    time_t expires; /* 0: never */
    struct host_entry *next;
};

struct dns_client {
    pthread_mutex_t lock;
    char *options[DNS_OPT_COUNT];
    struct host_entry *cache;
    struct host_entry *extra;
};

static void free_entries(struct host_entry *e) {
    while (e != NULL) {
        struct host_entry *next = e->next;
        free(e->domain);
        free(e->ip);
        free(e);
        e = next;
    }
}

static struct host_entry *add_entry(struct host_entry *head, const char *domain, const char *ip, time_t expires) {
    struct host_entry *e = calloc(1, sizeof(*e));
    e->domain = strdup(domain);
    e->ip = strdup(ip);
    e->expires = expires;
    e->next = head;
    return e;
}

static const char *find_entry(struct host_entry *e, const char *domain, time_t now) {
    for (; e != NULL; e = e->next) {
        if (strcmp(e->domain, domain) == 0 && (e->expires == 0 || e->expires > now)) {
            return e->ip;
        }
    }
    return NULL;
}

/* Reads the quoted "domain:ip" strings of a JSON array. */
static struct host_entry *parse_domain_list(const char *json) {
    struct host_entry *list = NULL;
    const char *p = json;
    while ((p = strchr(p, '"')) != NULL) {
        const char *end = strchr(p + 1, '"');
        if (end == NULL) {
            break;
        }
        size_t len = (size_t) (end - p - 1);
        char *item = malloc(len + 1);
        memcpy(item, p + 1, len);
        item[len] = '\0';
        char *colon = strrchr(item, ':');
        if (colon != NULL && colon != item && colon[1] != '\0') {
            *colon = '\0';
            list = add_entry(list, item, colon + 1, 0);
        }
        free(item);
        p = end + 1;
    }
    return list;
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_dns_DnsClient_create(JNIEnv *env, jclass cls) {
    struct dns_client *client = calloc(1, sizeof(*client));
    pthread_mutex_init(&client->lock, NULL);
    return (jlong) (intptr_t) client;
}

JNIEXPORT jint JNICALL Java_com_zalmevik_dns_DnsClient_setOption(JNIEnv *env, jclass cls, jlong ptr, jint index, jstring value) {
    struct dns_client *client = (struct dns_client *) (intptr_t) ptr;
    if (client == NULL || index < 0 || index >= DNS_OPT_COUNT || value == NULL) {
        return -1;
    }
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    pthread_mutex_lock(&client->lock);
    free(client->options[index]);
    client->options[index] = strdup(v);
    if (index == DNS_OPT_IPDOMAIN_LIST) {
        free_entries(client->extra);
        client->extra = parse_domain_list(v);
    }
    pthread_mutex_unlock(&client->lock);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zalmevik_dns_DnsClient_query(JNIEnv *env, jclass cls, jlong ptr, jstring domain, jint qtype) {
    struct dns_client *client = (struct dns_client *) (intptr_t) ptr;
    if (client == NULL || domain == NULL) {
        return NULL;
    }
    const char *d = (*env)->GetStringUTFChars(env, domain, NULL);
    char ip[INET6_ADDRSTRLEN] = "";
    pthread_mutex_lock(&client->lock);
    time_t now = time(NULL);
    const char *known = find_entry(client->cache, d, now);
    if (known == NULL) {
        known = find_entry(client->extra, d, now);
    }
    if (known != NULL) {
        strncpy(ip, known, sizeof(ip) - 1);
    }
    pthread_mutex_unlock(&client->lock);
    if (ip[0] == '\0') {
        struct addrinfo hints = {0}, *res = NULL;
        hints.ai_family = AF_INET;
        if (getaddrinfo(d, NULL, &hints, &res) == 0 && res != NULL) {
            inet_ntop(AF_INET, &((struct sockaddr_in *) res->ai_addr)->sin_addr, ip, sizeof(ip));
            freeaddrinfo(res);
        }
    }
    (*env)->ReleaseStringUTFChars(env, domain, d);
    return ip[0] ? (*env)->NewStringUTF(env, ip) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zalmevik_dns_DnsClient_setCache(JNIEnv *env, jclass cls, jlong ptr, jstring domain,
        jstring ip, jint expired_seconds) {
    struct dns_client *client = (struct dns_client *) (intptr_t) ptr;
    if (client == NULL || domain == NULL || ip == NULL) {
        return -1;
    }
    const char *d = (*env)->GetStringUTFChars(env, domain, NULL);
    const char *i = (*env)->GetStringUTFChars(env, ip, NULL);
    pthread_mutex_lock(&client->lock);
    client->cache = add_entry(client->cache, d, i, expired_seconds > 0 ? time(NULL) + expired_seconds : 0);
    pthread_mutex_unlock(&client->lock);
    (*env)->ReleaseStringUTFChars(env, domain, d);
    (*env)->ReleaseStringUTFChars(env, ip, i);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalmevik_dns_DnsClient_clearCache(JNIEnv *env, jclass cls, jlong ptr) {
    struct dns_client *client = (struct dns_client *) (intptr_t) ptr;
    if (client == NULL) {
        return -1;
    }
    pthread_mutex_lock(&client->lock);
    free_entries(client->cache);
    client->cache = NULL;
    pthread_mutex_unlock(&client->lock);
    return 0;
}
