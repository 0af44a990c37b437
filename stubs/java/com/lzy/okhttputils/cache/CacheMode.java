/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils, not served by any registry):
 * how a request uses the cache of successful bodies kept per URL and parameters.
 */
package com.lzy.okhttputils.cache;

public enum CacheMode {
    /** Network only, nothing cached. */
    DEFAULT,
    /** The cached body is answered first (fromCache = true), then the network answer. */
    FIRST_CACHE_THEN_REQUEST,
    /** Network first; when the request fails the cached body is answered instead. */
    REQUEST_FAILED_READ_CACHE
}
