/*
 * Downloads a font file in the background into the cache's font folder, then on the main thread
 * turns it into a Typeface, registers it with PxCanvasMgr under its URL and refreshes every loaded
 * font whose name matches the requested family. The first execute argument is the URL, and the
 * file name is its last path segment, so a URL ending in /fonts/a.ttf is saved as a.ttf.
 * doInBackground always returns null, so onPostExecute judges success only by whether the file
 * exists.
 */
package com.pelronix.embedded;

import android.graphics.Typeface;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {

    /**
     * Built when each task is constructed, from PxEmbeddedMgr's cache path at that moment.
     */
    private final String FONT_CACHE_DIR = PxEmbeddedMgr.GetCachePath() + File.separator + "font" + File.separator;

    private String mUrl = "";
    private String mFontName = "";
    private String mFontFamily = "";

    public RemoteFileDownloadTask(String fontFamily) {
        mFontFamily = fontFamily;
    }

    @Override
    protected String doInBackground(String... strings) {
        InputStream input = null;
        OutputStream output = null;
        try {
            mUrl = strings[0];
            String[] tokens = mUrl.split("/");
            URL url = new URL(mUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            int totalLen = conn.getContentLength();
            input = new BufferedInputStream(url.openStream(), 8 * 1024);
            mFontName = tokens[tokens.length - 1];
            File fontDir = new File(FONT_CACHE_DIR);
            if (!fontDir.exists()) {
                fontDir.mkdir();
            }
            output = new FileOutputStream(FONT_CACHE_DIR + mFontName);
            byte[] data = new byte[1024];

            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // An unknown length is -1, so progress is reported only when the size is known;
                // total is a long, so total*100 cannot overflow an int, and 1024 of 2048 bytes
                // gives 50.
                if (totalLen > 0) {
                    publishProgress("Progress: " + (int) (total * 100 / totalLen));
                }
                output.write(data, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            // output is non-null only after the file was opened, so a failure before that point
            // deletes nothing.
            if (output != null) {
                //不完整的字体文件不保留
                new File(FONT_CACHE_DIR + mFontName).delete();
            }
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                PxLog.Error(String.format("RemoteFileDownloadTask close err: %s", e.getMessage()));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Runs on the main thread after the download, so the font objects are refreshed on
            // that thread.
            File file = new File(FONT_CACHE_DIR + mFontName);
            if (file.exists()) {
                Typeface tf = Typeface.createFromFile(FONT_CACHE_DIR + mFontName);
                PxCanvasMgr.AddLoadedFont(mUrl, tf);
                List<PxCanvasFont> fonts = PxCanvasMgr.Ptr().GetAllFont();
                for (PxCanvasFont f : fonts) {
                    if (f.GetFontName().equals(mFontFamily))
                        f.RefreshTypeFace(tf);
                }
            }
        } catch (Exception e) {
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
        }
    }
}
