/*
 * Reads a UTF-8 text asset into one string; a missing asset throws IOException from open.
 */
package com.game.sdk.utils;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件读取
 */
public class FileUtils {

    /**
     * The text of the asset, its lines joined without line breaks.
     */
    public static String readFile(Activity activity, String name) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(name), "UTF-8"));
        StringBuilder text = new StringBuilder();
        try {
            String line;
            // readLine drops line breaks, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } finally {
            // Closes the asset even when reading throws.
            reader.close();
        }
        return text.toString();
    }
}
