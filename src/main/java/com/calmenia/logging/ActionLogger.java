package com.calmenia.logging;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends each user action, as its category and action codes, to the app's actions.log file.
 */
public final class ActionLogger {
    private ActionLogger() {
    }

    public static synchronized void log(Context context, int category, int action) {
        String line = System.currentTimeMillis() + " " + category + " " + action + "\n";
        try (FileOutputStream out = context.openFileOutput("actions.log", Context.MODE_APPEND)) {
            out.write(line.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("ActionLogger", e.toString());
        }
    }
}
