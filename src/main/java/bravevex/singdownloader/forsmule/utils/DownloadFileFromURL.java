/*
 * AsyncTask that saves the first URL passed to execute into a file in FileManager.getDirPath.
 * onPreExecute shows a progress HUD if the activity is alive. doInBackground streams the response
 * into the file and publishes percentages, which onProgressUpdate shows. onPostExecute dismisses
 * the HUD and calls the listener with the file's path, or calls onError when the result is null.
 * The context must be an Activity, because it is cast to one.
 */
package bravevex.singdownloader.forsmule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bravevex.singdownloader.forsmule.R;
import bravevex.singdownloader.forsmule.activity.BaseActivity;

/**
 * Downloads execute()'s URL into FileManager.getDirPath() under the given name, showing the
 * progress, and reports the file's path, or onError when the download fails.
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

    public interface OnTaskComplete {
        void onSuccess(String path);

        void onError();
    }

    private final Context context;
    private final String fileName;
    private final OnTaskComplete listener;
    /**
     * Stays null if the activity was already gone at the start; the later steps then skip the HUD.
     */
    private KProgressHUD hud;

    public DownloadFileFromURL(Context context, String fileName, OnTaskComplete listener) {
        this.context = context;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (BaseActivity.checkActivityNotDestroy((Activity) context)) {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setLabel(context.getString(R.string.pleaseWait))
                    .setMaxProgress(100)
                    .show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        File file = new File(FileManager.getDirPath(context), fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status outside 200–299 returns null, which leads to onError, and no file is
            // written.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            // Is -1 when the server sends no length; progress is then not published.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                long written = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (total > 0) {
                        // Percentage from the bytes written so far: 32768 of 131072 bytes gives
                        // 25.
                        publishProgress((int) (written * 100 / total));
                    }
                }
            } finally {
                // Runs whether the copy ends normally or throws.
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so that no broken file stays under that name.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (hud != null) {
            hud.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (hud != null && BaseActivity.checkActivityNotDestroy((Activity) context)) {
            hud.dismiss();
        }
        // The listener is called in both cases, even when the activity is gone.
        if (path != null) {
            listener.onSuccess(path);
        } else {
            listener.onError();
        }
    }
}
