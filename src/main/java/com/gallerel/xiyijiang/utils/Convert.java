/*
 * Wraps one shared Gson so every caller parses and writes JSON with the same settings; a Gson may
 * be used from several threads at once.
 */
package com.gallerel.xiyijiang.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * The one Gson of the app, for JSON to bean and back.
 */
public class Convert {

    /**
     * serializeNulls makes toJson write null fields as null instead of leaving them out.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Convert() {
    }

    /**
     * Returns the shared instance, not a new one.
     */
    public static Gson create() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(Reader reader, Type type) {
        return GSON.fromJson(reader, type);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
