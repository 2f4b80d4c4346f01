// Small replacement of OkGo 3.x's response cache, written for this project. It keeps the cached answers
// in memory (raw bytes and headers, converted again on each use) for the life of the process.
package com.lzy.okgo.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public Entry get(String key) {
        return key == null ? null : entries.get(key);
    }

    public void replace(String key, Entry entry) {
        if (key != null && entry != null) entries.put(key, entry);
    }

    public boolean remove(String key) {
        return key != null && entries.remove(key) != null;
    }

    public boolean clear() {
        entries.clear();
        return true;
    }

    /** One cached answer. */
    public static class Entry {
        public final int code;
        public final String message;
        public final okhttp3.Headers headers;
        public final String contentType;
        public final byte[] body;

        public Entry(int code, String message, okhttp3.Headers headers, String contentType, byte[] body) {
            this.code = code;
            this.message = message;
            this.headers = headers;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
