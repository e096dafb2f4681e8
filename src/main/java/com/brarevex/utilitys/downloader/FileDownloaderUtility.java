package com.brarevex.utilitys.downloader;

import com.brarevex.activities.MainActivity;

/**
 * A script bundled in the assets (js/<name>.js).
 */
public class FileDownloaderUtility extends DownloaderUtility {
    public FileDownloaderUtility(MainActivity mainActivity, String name) {
        super(mainActivity, name);
        mJavascript = loadFromAsset();
    }
}
