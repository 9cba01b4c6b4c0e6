/*
 * Gson type adapter that turns loosely typed JSON into a Boolean and writes it back as a plain
 * JSON boolean or null.
 */
package com.elnorex.phonelocation.json.adapter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a boolean from a JSON boolean, a number (non-zero is true), a string ("true" or "1"), or
 * null.
 */
public class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Strings are matched, not parsed: "TRUE" and "true" give true, "1" gives true, but "yes"
        // or "0" give false rather than an error.
        if (token == JsonToken.STRING) {
            String value = reader.nextString();
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        } else if (token == JsonToken.NUMBER) {
            try {
                // 2 gives true and 0 false; a fraction such as 1.5 makes nextInt throw, which
                // surfaces as JsonSyntaxException.
                return reader.nextInt() != 0;
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        } else {
            return reader.nextBoolean();
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        writer.value(value);
    }
}
