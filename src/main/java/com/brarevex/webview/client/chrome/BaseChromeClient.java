package com.brarevex.webview.client.chrome;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brarevex.activities.MainActivity;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.utilitys.FileChooserUtility;

import java.util.Arrays;

/**
 * Chrome client of a messenger page: answers the page's file requests.
 */
public class BaseChromeClient extends WebChromeClient {
    protected final MessengerFragment mMessengerFragment;
    protected final MainActivity mMainActivity;
    private FileChooserUtility mFileChooser;

    public BaseChromeClient(MessengerFragment messengerFragment, MainActivity mainActivity) {
        mMessengerFragment = messengerFragment;
        mMainActivity = mainActivity;
    }

    /**
     * A file shared into the app goes straight to the page; otherwise a picker opens. A request
     * still open is answered with nothing first.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Uri sharedUri = mMessengerFragment.getSharing();
        if (sharedUri != null) {
            mMessengerFragment.setSharing(null);
            filePathCallback.onReceiveValue(new Uri[]{sharedUri});
            return true;
        }
        if (mFileChooser != null) {
            mFileChooser.onFilePicked(null);
        }
        mFileChooser = new FileChooserUtility(mMainActivity, filePathCallback, fileChooserParams);
        mFileChooser.open();
        return true;
    }

    /**
     * A page's camera request asks for the app's camera and microphone permissions, a microphone
     * request for the microphone; the page gets what it asked for.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            mMainActivity.grantCamera();
        } else if (Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            mMainActivity.grantAudio();
        }
        request.grant(request.getResources());
    }

    public FileChooserUtility getFileChooser() {
        return mFileChooser;
    }
}
