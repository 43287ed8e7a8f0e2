package com.obtazo.consolidator.utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.List;

/**
 * JSON text for the values kept in shared preferences. Transient fields are left out. An empty
 * text reads back as null; a list read back is a new ArrayList the caller may change.
 */
public class JsonConvert {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJsonArray(Collection<?> collection) {
        return gson.toJson(collection);
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> clazz) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
