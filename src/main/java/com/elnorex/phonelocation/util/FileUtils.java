/*
 * Reads an asset fully into memory and writes a byte array to a file; both print and swallow I/O
 * errors instead of passing them on.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The bytes of an asset, or null when it cannot be read.
     */
    public static byte[] readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // Grows as 8 KB chunks arrive, so the whole asset is held in memory at once.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null rather than a partial array when any read fails.
            return null;
        }
    }

    /**
     * Writes the bytes to the file; null bytes write nothing.
     */
    public static void writeFile(File file, byte[] data) {
        if (data == null) {
            return;
        }
        // Opening the stream replaces any earlier content of the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
