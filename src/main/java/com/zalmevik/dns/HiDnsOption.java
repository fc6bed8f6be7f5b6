package com.zalmevik.dns;

/**
 * Options of the DNS client. The ordinal is the option id the native client receives, so the
 * order must not change.
 */
public enum HiDnsOption {
    DNS_OPT_NAME_SERVER,
    DNS_OPT_LOG_PATH,
    DNS_OPT_IPDOMAIN_LIST,
    DNS_OPT_JHK_HTTPDNS_SERVER
}
