package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * Copies an asset into the app's files dir under the same name, once: an existing file is
     * kept.
     */
    public static void copyAssetToFiles(Context context, String name) {
        File target = new File(context.getFilesDir(), name);
        // An existing file is never refreshed, so a changed asset needs the old file deleted
        // first.
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file, so the next call copies again instead of keeping
            // it.
            target.delete();
        }
    }
}
