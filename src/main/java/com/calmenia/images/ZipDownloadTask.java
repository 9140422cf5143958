/*
 * Downloads baseUrl + fileName on a background thread and writes each file in the zip archive into
 * the files folder. port.zip goes into a port subfolder instead. Whatever happens, onPostExecute
 * tells the handler on the main thread which archive finished and whether it was unpacked. The
 * index passed in is only carried through to the message, so one handler can track several
 * downloads.
 */
package com.calmenia.images;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches one theme image archive and unpacks it into the files folder, port.zip into its port
 * folder, then sends the handler a message: what DOWNLOADED, arg1 the archive's index, arg2 1 when
 * it was unpacked and 0 when it failed.
 */
public final class ZipDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public static final int DOWNLOADED = 100;

    private final Context context;
    private final Handler handler;
    private final String fileName;
    private final String baseUrl;
    private final int index;

    public ZipDownloadTask(Context context, Handler handler, String fileName, String baseUrl, int index) {
        this.context = context;
        this.handler = handler;
        this.fileName = fileName;
        this.baseUrl = baseUrl;
        this.index = index;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Only the exact name port.zip gets its own subfolder; every other archive shares the
        // files folder itself.
        File folder = fileName.equals("port.zip") ? new File(context.getFilesDir(), "port") : context.getFilesDir();
        // Creates the folder if needed so the file writes below don't fail on a missing directory.
        folder.mkdirs();
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(baseUrl + fileName));
            // Any status other than 200 reports failure without reading the body.
            if (response.getStatusLine().getStatusCode() != 200) return false;
            try (ZipInputStream zip = new ZipInputStream(response.getEntity().getContent())) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // Only the last part of the entry name is kept, so every file lands directly
                    // in folder; two entries with the same base name overwrite each other, the
                    // later one winning.
                    File file = new File(folder, new File(entry.getName()).getName());
                    if (entry.isDirectory()) continue;
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Reads up to 8192 bytes at a time until the current entry ends, when read
                        // returns -1.
                        for (int read; (read = zip.read(buffer)) > 0; ) out.write(buffer, 0, read);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // A network, read or write error is logged with the archive name and reported as not
            // unpacked; files already written are left in place.
            Log.e("ZipDownloadTask", fileName + ": " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean unpacked) {
        // Runs on the main thread; arg2 is 1 for unpacked and 0 otherwise.
        handler.sendMessage(Message.obtain(handler, DOWNLOADED, index, unpacked ? 1 : 0));
    }
}
