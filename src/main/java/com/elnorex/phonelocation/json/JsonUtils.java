package com.elnorex.phonelocation.json;

import c.c.a.f_2;
import c.c.a.g_2;

import com.elnorex.phonelocation.json.adapter.BooleanAdapter;
import com.elnorex.phonelocation.json.adapter.DoubleAdapter;
import com.elnorex.phonelocation.json.adapter.IntegerAdapter;
import com.elnorex.phonelocation.json.adapter.LongAdapter;

import java.lang.reflect.Type;

/**
 * Every call builds a fresh instance with the same numeric and boolean adapters, so read and write
 * behaviour stay consistent.
 */
public class JsonUtils {

    /**
     * json反序列化
     */
    public static <T> T fromJson(String json, Type type) {
        f_2 gson = createGson();
        // Any parse failure is printed and swallowed, so callers get null instead of an exception
        // and must check for it.
        T result = null;
        try {
            result = gson.j(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建gson
     */
    public static f_2 createGson() {
        g_2 builder = new g_2();
        builder.d();
        // Each adapter is registered for both the boxed and the primitive type; leaving one out
        // would send those fields through default parsing.
        builder.c(Integer.class, new IntegerAdapter());
        builder.c(int.class, new IntegerAdapter());
        builder.c(Boolean.class, new BooleanAdapter());
        builder.c(boolean.class, new BooleanAdapter());
        builder.c(Double.class, new DoubleAdapter());
        builder.c(double.class, new DoubleAdapter());
        builder.c(Long.class, new LongAdapter());
        builder.c(long.class, new LongAdapter());
        return builder.b();
    }

    /**
     * json序列化
     */
    public static String toJson(Object obj) {
        f_2 gson = createGson();
        return gson.r(obj);
    }

}
