/*
 * Web view client that adds one hook to BaseWebviewClient: notifyJsFetched reruns the base class's
 * refreshJS so the page picks up a script that has just been fetched.
 */
package com.brarevex.webview.client.webview;

import com.brarevex.activities.MainActivity;
import com.brarevex.utilitys.downloader.DownloaderUtility;

import java.util.List;

/**
 * Client of the WhatsApp page, whose script may come from the app's server.
 */
public class WhatsappWebviewClient extends BaseWebviewClient {
    /**
     * The constructor adds nothing: both script downloaders, the dedicated URLs, the name and the
     * activity go unchanged to the base class.
     */
    public WhatsappWebviewClient(DownloaderUtility javascriptNormal, DownloaderUtility javascriptEssential,
                                 List<String> dedicatedUrls, String name, MainActivity mainActivity) {
        super(javascriptNormal, javascriptEssential, dedicatedUrls, name, mainActivity);
    }

    /**
     * The online script has arrived: inject it into the page.
     */
    public void notifyJsFetched() {
        refreshJS();
    }
}
