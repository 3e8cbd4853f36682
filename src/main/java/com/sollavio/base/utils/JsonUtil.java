/*
 * Thin static wrapper around one shared Gson instance for converting JSON to objects and back.
 */
package com.sollavio.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Use this overload for generic targets such as a list of a model class, where a Class cannot
     * carry the type argument.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }
}
