package com.elnorex.phonelocation.json.adapter;

import c.c.a.t;
import c.c.a.v;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a long from a JSON number, a numeric string, or null.
 */
public class LongAdapter extends v<Long> {

    @Override
    public Long b(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // A string that is not numeric becomes 0, so "abc" and "0" look the same to callers.
        if (reader.peek() == JsonToken.STRING) {
            // 字符串形式的数字，无法解析时返回0
            try {
                return Long.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0L;
            }
        } else {
            try {
                return reader.nextLong();
            } catch (NumberFormatException e) {
                // A malformed number token is rethrown wrapped rather than defaulted to 0.
                throw new t(e);
            }
        }
    }

    @Override
    public void d(JsonWriter writer, Long value) throws IOException {
        writer.value(value);
    }
}
