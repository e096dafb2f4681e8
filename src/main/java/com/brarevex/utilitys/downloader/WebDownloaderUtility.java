package com.brarevex.utilitys.downloader;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.utilitys.BaseUtility;

/**
 * A script fetched from the app's server (online js path). The bundled script of the same name
 * serves until the download has finished.
 */
public class WebDownloaderUtility extends DownloaderUtility {
    private static final String TAG = "WebDownloaderUtility";
    private static RequestQueue sQueue;

    public WebDownloaderUtility(MainActivity mainActivity, String name, String messengerName) {
        super(mainActivity, name);
        mJavascript = loadFromAsset();
        String url = BaseUtility.getServerURL(mainActivity)
                + mainActivity.getString(R.string.MULTIMESSENGER_online_js_path) + name
                + mainActivity.getString(R.string.MULTIMESSENGER_online_js_file_extension);
        StringRequest request = new StringRequest(url, response -> {
            mJavascript = response;
            onDownLoadFinished(response);
        }, error -> Log.e(TAG, "download failed for " + messengerName + ": " + url, error));
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(mainActivity.getApplicationContext());
        }
        sQueue.add(request);
    }
}
