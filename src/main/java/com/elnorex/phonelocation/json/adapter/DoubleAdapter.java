/*
 * Gson type adapter reading a Double that may arrive as a JSON number, a quoted number or null;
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
 * Reads a double from a JSON number, a numeric string, or null.
 */
public class DoubleAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // A string that is not numeric becomes 0, as in LongAdapter.
        if (reader.peek() == JsonToken.STRING) {
            try {
                // Double.valueOf accepts forms like "3.5" or "2e3" and ignores surrounding spaces;
                // "abc" falls back to 0.0.
                return Double.valueOf(reader.nextString());
            } catch (NumberFormatException e) {
                return 0D;
            }
        } else {
            try {
                // A token that is none of null, string or number, such as a boolean, makes
                // nextDouble throw IllegalStateException, which is not caught here.
                return reader.nextDouble();
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public void write(JsonWriter writer, Double value) throws IOException {
        writer.value(value);
    }
}
