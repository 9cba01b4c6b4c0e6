/*
 * Gson type adapter reading an Integer that may arrive as a JSON number, a quoted number or null;
 * writing emits a JSON number or null.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an int from a JSON number, a numeric string, or null.
 */
public class IntegerAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // A string that is not numeric becomes 0, as in LongAdapter.
        if (reader.peek() == JsonToken.STRING) {
            try {
                // Integer.valueOf takes only plain whole decimals, so "12" gives 12 but "12.0", "
                // 12" or "abc" give 0.
                return Integer.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            try {
                // nextInt throws NumberFormatException for 1.5 or for a value beyond int range
                // such as 3000000000, rethrown as JsonSyntaxException.
                return reader.nextInt();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
        writer.value(value);
    }
}
