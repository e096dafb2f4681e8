package com.brarevex.utilitys;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brarevex.activities.MainActivity;
import com.brarevex.manager.SharingManager;

/**
 * One file request of a page: opens the photo picker for images and videos, the document picker
 * for anything else, and hands the picked file (or null when cancelled) to the page once.
 */
public class FileChooserUtility implements MainActivity.PickFileCallback {
    private final MainActivity mMainActivity;
    private final WebChromeClient.FileChooserParams mParams;
    private ValueCallback<Uri[]> mFilePathCallback;

    public FileChooserUtility(MainActivity mainActivity, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams params) {
        mMainActivity = mainActivity;
        mFilePathCallback = filePathCallback;
        mParams = params;
    }

    public void open() {
        // The picker pauses the activity: no floating window and no redirect to Home for it
        SharingManager.getInstance().setShowFileChooser(true);
        mMainActivity.setPickMediaCallback(this);
        if (isMediaOnly()) {
            mMainActivity.getPickMedia().launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());
        } else {
            mMainActivity.openDocumentPicker();
        }
    }

    /**
     * True when the page accepts only images and videos, e.g. "image/*,video/mp4".
     */
    private boolean isMediaOnly() {
        String accept = TextUtils.join(",", mParams.getAcceptTypes()).trim();
        if (accept.isEmpty()) {
            return false;
        }
        for (String type : accept.split(",")) {
            if (!type.trim().startsWith("image/") && !type.trim().startsWith("video/")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onFilePicked(Uri uri) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mFilePathCallback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            mFilePathCallback = null;
        }
    }
}
