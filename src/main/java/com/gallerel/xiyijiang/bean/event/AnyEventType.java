package com.gallerel.xiyijiang.bean.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A sticky event: a type, a payload and string extras put by key.
 */
public class AnyEventType<T> {
    private int type;
    private T data;
    private Map<String, String> extras;

    public void putString(String key, String value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    /**
     * The value put under key, or null.
     */
    public String get(String key) {
        return extras == null ? null : extras.get(key);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
