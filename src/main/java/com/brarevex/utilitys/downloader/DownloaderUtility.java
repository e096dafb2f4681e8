package com.brarevex.utilitys.downloader;

import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.utilitys.BaseUtility;

/**
 * Holds one script that the web view client injects into a messenger page.
 */
public class DownloaderUtility {
    protected final MainActivity mMainActivity;
    protected final String mScriptName;
    protected String mJavascript;

    protected DownloaderUtility(MainActivity mainActivity, String name) {
        mMainActivity = mainActivity;
        mScriptName = name;
    }

    /**
     * The bundled script of this name from the assets.
     */
    protected String loadFromAsset() {
        return BaseUtility.loadFileFromAsset(mMainActivity,
                mMainActivity.getString(R.string.MULTIMESSENGER_assets_js_path) + mScriptName
                        + mMainActivity.getString(R.string.MULTIMESSENGER_assets_js_file_extension));
    }

    public String getJavascript() {
        return mJavascript;
    }

    /**
     * Called once a script from the server has arrived.
     */
    public void onDownLoadFinished(String text) {
    }
}
