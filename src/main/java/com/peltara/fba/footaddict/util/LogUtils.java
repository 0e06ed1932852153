/*
 * Logging helpers for logcat. Debug and verbose calls are switched off, while maps and info
 * messages are written, with info messages pretty-printed as JSON.
 */
package com.peltara.fba.footaddict.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class LogUtils {

    public static void logDebug(String tag, String message) {
        // debug logging disabled
    }

    /**
     * Writes one "key : value" line per entry in the map's iteration order, which a HashMap does
     * not fix. A null map logs nothing.
     */
    public static void logMap(String tag, HashMap<String, String> map) {
        if (map != null) {
            StringBuilder builder = new StringBuilder();
            for(Map.Entry<String, String> entry: map.entrySet()) {
                builder.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
            }
            Log.d(tag, builder.toString());
        }
    }

    public static void logVerbose(String tag, String message) {
        // verbose logging disabled
    }

    /**
     * Passes info messages through toPrettyJson, so text that fails to parse is logged as it came
     * in.
     */
    public static void logInfo(String tag, String message) {
        message = toPrettyJson(message);
        Log.i(tag, message);
    }

    // convert from unformatted json to formatted json
    public static String toPrettyJson(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        try {
            Gson mGson = new GsonBuilder().setPrettyPrinting().create();
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            // Indents each level with two non-breaking spaces, set directly on the writer that
            // receives the output.
            jsonWriter.setIndent("\u00a0\u00a0");
            mGson.toJson(new JsonParser().parse(message), jsonWriter);
            return stringWriter.toString();
        } catch (com.google.gson.JsonParseException ex) {
            return message;
        }
    }
}
