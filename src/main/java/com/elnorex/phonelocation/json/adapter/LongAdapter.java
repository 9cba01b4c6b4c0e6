/*
 * Reads JSON longs leniently: null stays null, a quoted number is parsed, and quoted text that is
 * not a valid long becomes 0. Unquoted tokens go through JsonReader.nextLong, and its number
 * errors are rethrown as JsonSyntaxException. Writing emits the value as a JSON number, or null.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (reader.peek() == JsonToken.STRING) {
            // 字符串形式的数字，无法解析时返回0
            try {
                // For example, "42" gives 42, while "4.2" or "abc" gives 0.
                return Long.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0L;
            }
        } else {
            try {
                // A number such as 4.2 is not an exact long, so nextLong throws
                // NumberFormatException, which is wrapped as JsonSyntaxException.
                return reader.nextLong();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter writer, Long value) throws IOException {
        // A null value is written as JSON null.
        writer.value(value);
    }
}
