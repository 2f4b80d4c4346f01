// Small replacement of OkGo 3.x's cache modes, written for this project: only the modes its code uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always ask the server; nothing is cached. */
    NO_CACHE,
    /** Use the cached answer when there is one (onCacheSuccess); otherwise ask the server and cache its answer. */
    IF_NONE_CACHE_REQUEST
}
