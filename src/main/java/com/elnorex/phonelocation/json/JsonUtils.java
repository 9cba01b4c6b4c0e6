/*
 * Converts between JSON and objects. Each call builds a new Gson that writes null fields and uses
 * custom adapters for int, boolean, double and long, in both boxed and primitive forms. fromJson
 * catches any parse error and returns null, so callers must treat null as failure.
 */
package com.elnorex.phonelocation.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.elnorex.phonelocation.json.adapter.BooleanAdapter;
import com.elnorex.phonelocation.json.adapter.DoubleAdapter;
import com.elnorex.phonelocation.json.adapter.IntegerAdapter;
import com.elnorex.phonelocation.json.adapter.LongAdapter;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * json反序列化
     */
    public static <T> T fromJson(String json, Type type) {
        // A new Gson and fresh adapters are built on every call; no instance is shared.
        Gson gson = createGson();
        T result = null;
        try {
            // Exceptions are printed and swallowed, so malformed input and the JSON literal null
            // both give null.
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建gson
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Makes toJson write null fields as null instead of leaving them out.
        builder.serializeNulls();
        builder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        // Gson matches adapters by exact type, so without the primitive registrations, int fields
        // would skip IntegerAdapter.
        builder.registerTypeAdapter(int.class, new IntegerAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleAdapter());
        builder.registerTypeAdapter(double.class, new DoubleAdapter());
        builder.registerTypeAdapter(Long.class, new LongAdapter());
        builder.registerTypeAdapter(long.class, new LongAdapter());
        return builder.create();
    }

    /**
     * json序列化
     */
    public static String toJson(Object obj) {
        return createGson().toJson(obj);
    }

}
