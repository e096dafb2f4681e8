/*
 * Hosts one messenger web app in a WebView that outlives the fragment's views. The first view for
 * a messenger name builds the WebView, while later views reuse the one a WebviewManager holds
 * under that name. Setup reads a string map passed in the arguments and picks the WebView client,
 * chrome client and JavaScript bridge by class name through reflection. When offline, a local page
 * is shown and setup waits for a connectivity broadcast. On every resume the shared WebView is
 * pointed at the current activity and moved into this fragment's layout, and refreshJS later swaps
 * the script sources on the active client.
 */
package com.brarevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.internal.LinkedTreeMap;
import com.brarevex.R;
import com.brarevex.activities.MainActivity;
import com.brarevex.fragments.view.TouchInterceptView;
import com.brarevex.manager.WebviewManager;
import com.brarevex.utilitys.BaseUtility;
import com.brarevex.utilitys.FileChooserUtility;
import com.brarevex.utilitys.UniqueIDUtility;
import com.brarevex.utilitys.downloader.DownloaderUtility;
import com.brarevex.utilitys.downloader.FileDownloaderUtility;
import com.brarevex.utilitys.downloader.WebDownloaderUtility;
import com.brarevex.webview.client.chrome.BaseChromeClient;
import com.brarevex.webview.client.webview.BaseWebviewClient;
import com.brarevex.webview.client.webview.WhatsappWebviewClient;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance serves one messenger, named by mName; state that must survive view recreation
 * lives in the WebviewManager under that name, not in the fragment.
 */
public class MessengerFragment extends Fragment {

    public static final String TAG = "MessengerFragment";

    /**
     * Taken from UniqueIDUtility once per instance, when the fragment is constructed, and exposed
     * through getNotificationId.
     */
    protected final Integer mNotificationId = UniqueIDUtility.getID();
    protected BaseChromeClient mChromeClient;
    protected TouchInterceptView mLayout;
    protected MainActivity mMainActivity;
    protected View mView;
    protected WebView mWebview;
    protected BaseWebviewClient mWebviewClient;
    protected WebviewManager mWebviewManager;

    /**
     * Sources of the normal and essential scripts, handed to the WebView client; both
     * initializeWebview and refreshJS replace them.
     */
    protected DownloaderUtility mJavascriptNormal, mJavascriptEssential;

    /**
     * Messenger settings such as layout, url, user agent, script names, dedicated urls and client
     * class names; every lookup uses a key read from a string resource.
     */
    private Map<String, String> mMessengerMap;
    private String mName, mUrl;

    /**
     * Only read and written through isLoggedIn and setLoggedIn; nothing in this class changes it
     * on its own.
     */
    private boolean mLoggedIn = false;
    /**
     * Stored by setSharing and returned by getSharing; this class does not read it otherwise.
     */
    private Uri mShareUri = null;
    // Waits for connectivity while the tab shows the no-internet page; null once unregistered.
    private BroadcastReceiver mBroadcast;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts as an empty map, so later lookups have a map to query when the arguments carry no
        // hashmap.
        mMessengerMap = new LinkedTreeMap<>();

        // The map and name are only taken when a serializable "hashmap" argument is present;
        // otherwise mName stays null.
        final Bundle arguments = getArguments();

        if (arguments.getSerializable("hashmap") != null) {
            mMessengerMap = (Map<String, String>) arguments.getSerializable("hashmap");
            mName = arguments.getString("name");
        }
        Log.d(TAG, "onCreateView: name: " + mName);
        Log.d(TAG, "onCreateView: layout: " + mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_layout)));
        Log.d(TAG, "onCreateView: activity: "+getActivity());
        Log.d(TAG, "onCreateView: packageName: "+getActivity().getPackageName());
        // Kept for the WebviewManager, shared preferences and the constructor arguments used
        // during setup.
        mMainActivity = (MainActivity) getActivity();
        // The layout is found at runtime by the resource name stored in the map; onViewCreated and
        // onResume expect it to contain a TouchInterceptView with id tiv_main.
        return inflater.inflate(getResources().getIdentifier(mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_layout)), "layout", getActivity().getPackageName()), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The manager keeps WebViews and clients by messenger name, so a page and its session
        // survive when this fragment's view is torn down and rebuilt.
        mWebviewManager = mMainActivity.getWebviewManager();
        mView = view;

        // Only the first view for a name builds and configures a WebView; later ones reuse the
        // stored one with its loaded page.
        if (mWebviewManager.getWebview(mName) == null) {
            // A MutableContextWrapper lets onResume change the base context to the current
            // activity later without rebuilding the WebView.
            mWebview = new WebView(new MutableContextWrapper(getActivity().getBaseContext()));
            if (BaseUtility.isNetworkAvailable(getActivity())) {
                initializeWebview();
            } else {
                // Shows the bundled offline page; the configuration and the real url load wait for
                // the receiver below.
                mWebview.loadUrl(getString(R.string.MULTIMESSENGER_file_no_internet), null);
                // Initialize the webview once connectivity comes back
                mBroadcast = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Fires on every connectivity change, but only once the network is usable
                        // does it configure the WebView and stop listening, so setup runs a single
                        // time.
                        if (BaseUtility.isNetworkAvailable(getActivity())) {
                            initializeWebview();
                            getActivity().unregisterReceiver(this);
                            mBroadcast = null;
                        }
                    }
                };
                // Listens for the connectivity-change broadcast action.
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                // From Android O the receiver is registered through ContextCompat with an export
                // flag; earlier versions use the plain activity call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.registerReceiver(getActivity(),
                            mBroadcast, filter,
                            ContextCompat.RECEIVER_EXPORTED);
                } else {
                    getActivity().registerReceiver(mBroadcast, filter);
                }
            }
            // The WebView is stored under mName right away. When offline, initializeWebview has
            // not run yet, so mWebviewClient still holds its earlier value until it registers its
            // own client.
            mWebviewManager.addWebview(mWebview, mName);
            mWebviewManager.addWebviewClient(mWebviewClient, mName);
        }else{
            mWebview = mWebviewManager.getWebview(mName);
        }
        // A reused WebView may still sit in an earlier fragment's layout, and a view can have only
        // one parent, so it is detached before being added here.
        if (mWebview.getParent() != null)
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
        mLayout = mView.findViewById(R.id.tiv_main);
        mLayout.addView(mWebview);
    }

    /**
     * Null until onViewCreated has run.
     */
    public TouchInterceptView getLayout() {
        return mLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A receiver still waiting for connectivity is released with the fragment.
        if (mBroadcast != null) {
            getActivity().unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on each resume: the WebView's wrapper context is pointed at the current activity
        // and the WebView is moved into this fragment's tiv_main layout. An
        // IllegalArgumentException from the removal is logged and the add still runs.
        if (mWebview != null) {
            ((MutableContextWrapper) mWebview.getContext()).setBaseContext(getActivity());
            TouchInterceptView newParent = mView.findViewById(R.id.tiv_main);
            try {
                ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "onResume: ", iae);
            }
            newParent.addView(mWebview);
            newParent.refreshDrawableState();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results from a file picker started by the chrome client are routed back to its chooser;
        // when there is no chooser, only the superclass sees the result.
        FileChooserUtility fcu = mChromeClient.getFileChooser();
        if (fcu != null) {
            fcu.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Configures the WebView, installs clients, bridge and download handling, then loads the
     * messenger url. Requires mWebview to exist; it is called once per new WebView, either from
     * onViewCreated when online or from the connectivity receiver.
     */
    protected void initializeWebview() {
        Log.d(TAG, "initializeWebview: " + mName);
        WebSettings webSettings = mWebview.getSettings();
        // File URLs such as the offline page may load, but scripts in a file page cannot reach
        // other file URLs or any other origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Built-in zoom follows the zoom preference, which defaults to off; the on-screen zoom
        // buttons are always hidden.
        if (mMainActivity.getSharedPreferences().getBoolean(getString(R.string.MULTIMESSENGER_shpref_zoom), false)) {
            webSettings.setBuiltInZoomControls(true);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        webSettings.setDisplayZoomControls(false);
        webSettings.setUserAgentString(mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_useragent)));
        // The font size preference, default index 1, selects an entry from BaseUtility.getFonts,
        // and its first value becomes the text zoom percent; an entry whose first value is 120
        // shows text at 120%.
        webSettings.setTextZoom(BaseUtility.getFonts(getContext()).get(mMainActivity.getSharedPreferences().getInt(getString(R.string.MULTIMESSENGER_shpref_fontsize), 1)).first);

        try {
            List<String> dedicatedUrlList = new ArrayList<>();
            JSONArray dedicatedUrls = null;
            // The dedicated url field holds a JSON array of strings. An empty field or JSON that
            // fails to parse leaves the list empty, and entries that fail getString are skipped,
            // so ["a","b"] gives a list of two.
            if (!mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_dedicated_url)).isEmpty()) {
                try {
                    dedicatedUrls = new JSONArray(mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_dedicated_url)));
                } catch (JSONException ignored) {
                }
            }
            if (dedicatedUrls != null)
                for (int i = 0; i < dedicatedUrls.length(); i++) {
                    try {
                        dedicatedUrlList.add(dedicatedUrls.getString(i));
                    } catch (JSONException ignored) {
                    }
                }
            // Online scripts are used only when both the messenger's own flag and the remote
            // config value JS_ONLINE_DOWNLOAD are true; parseBoolean gives false for a missing or
            // non-"true" field.
            Boolean isOnlineDownloadAllowed = Boolean.parseBoolean(mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_web)));
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

            if (isOnlineDownloadAllowed && config.getBoolean("JS_ONLINE_DOWNLOAD")) {
                // Local script files and a plain BaseWebviewClient are installed first, so the
                // page has a client while the online script downloads.
                mJavascriptNormal = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)));
                mJavascriptEssential = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_essential)));
                mWebviewClient = new BaseWebviewClient(mJavascriptNormal, mJavascriptEssential, dedicatedUrlList, mName, (MainActivity) getActivity());
                mWebview.setWebViewClient(mWebviewClient);
                // Swap in the messenger-specific client once the online script has been fetched
                mJavascriptNormal = new WebDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)), mName) {
                    @Override
                    public void onDownLoadFinished(String text) {
                        Class webViewClientClass;
                        try {
                            webViewClientClass = Class.forName(getString(R.string.MULTIMESSENGER_webviewclient_package) + mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_webviewclient)));
                            // Client classes must declare a constructor taking two
                            // DownloaderUtility values, a List, a String and a MainActivity, in
                            // that order.
                            Constructor constructor = webViewClientClass.getDeclaredConstructor(DownloaderUtility.class, DownloaderUtility.class, List.class, String.class, MainActivity.class);
                            constructor.setAccessible(true);
                            // Called on the outgoing base client before it is replaced.
                            mWebviewClient.stopJSESLoop();
                            mWebviewClient = (BaseWebviewClient) constructor.newInstance(mJavascriptNormal, mJavascriptEssential, dedicatedUrlList, mName, getActivity());
                            mWebview.setWebViewClient(mWebviewClient);
                            ((WhatsappWebviewClient) mWebviewClient).notifyJsFetched();
                            // Registered again because the manager still holds the base client
                            // stored at the end of initializeWebview.
                            mWebviewManager.addWebviewClient(mWebviewClient, mName);
                        } catch (Exception e) {
                            // Any reflection failure here leaves the base client installed and
                            // registered.
                            Log.e(TAG, "initializeWebview: ", e);
                        }
                        Log.d(TAG, "initializeWebview (jsWebDownload): " + mWebviewClient);
                    }
                };
            } else {
                // Local-script path: both scripts come from files and the messenger's client class
                // is built at once, with no interim base client.
                mJavascriptNormal = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)));
                mJavascriptEssential = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_essential)));
                Class webViewClientClass;
                webViewClientClass = Class.forName(getString(R.string.MULTIMESSENGER_webviewclient_package) + mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_webviewclient)));
                Constructor constructor = webViewClientClass.getDeclaredConstructor(DownloaderUtility.class, DownloaderUtility.class, List.class, String.class, MainActivity.class);
                constructor.setAccessible(true);
                mWebviewClient = (BaseWebviewClient) constructor.newInstance(mJavascriptNormal, mJavascriptEssential, dedicatedUrlList, mName, getActivity());
                mWebview.setWebViewClient(mWebviewClient);

                Log.d(TAG, "initializeWebview: " + mWebviewClient);
            }

            // The chrome client and the bridge are found the same way: a package prefix resource
            // plus a class name from the map, each with a (MessengerFragment, MainActivity)
            // constructor.
            Class chromeClientClass = Class.forName(getString(R.string.MULTIMESSENGER_chromeclient_package) + mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_chromeclient)));
            Constructor chromeClientConstructor = chromeClientClass.getDeclaredConstructor(MessengerFragment.class, MainActivity.class);
            chromeClientConstructor.setAccessible(true);
            mChromeClient = (BaseChromeClient) chromeClientConstructor.newInstance(this, getActivity());
            mWebview.setWebChromeClient(mChromeClient);

            Class javaBridgeClass = Class.forName(getString(R.string.MULTIMESSENGER_javabridge_package) + mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javabridge)));
            Constructor javaBridgeConstructor = javaBridgeClass.getDeclaredConstructor(MessengerFragment.class, MainActivity.class);
            javaBridgeConstructor.setAccessible(true);
            Object javaBridge = javaBridgeConstructor.newInstance(this, getActivity());
            // Exposed to page scripts as NativeInterface, the name the download script below
            // calls.
            mWebview.addJavascriptInterface(javaBridge, "NativeInterface");
        } catch (Exception e) {
            // One catch covers every step, so a failure skips the rest of this block; a bad chrome
            // client name, for example, leaves no chrome client and no bridge, yet the url below
            // still loads.
            Log.e(TAG, "initializeWebview: ", e);
        }
        // Registers whichever client is set at this point under mName.
        mWebviewManager.addWebviewClient(mWebviewClient, mName);

        // Fetch downloads inside the page and hand them to the native bridge as data URLs
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String user_agent, String content_disposition, final String content_type, final long contentLength) {
                // Backslashes are escaped before quotes so the added escape characters are not
                // doubled; a'b becomes a\'b inside the single-quoted script string.
                String safeLink = link == null ? null : link.replace("\\", "\\\\").replace("'", "\\'");
                // The page fetches the link itself, with its own session, and hands the body to
                // the bridge as a data URL. Only status 200 is passed on; any other response is
                // dropped without notice. The script is evaluated, not loaded as a javascript: URL,
                // which would percent-decode the link first.
                mWebview.evaluateJavascript("(function() { var link ='" + safeLink + "';" +
                        "var reader = new window.FileReader();" +
                        "reader.onload = function() {" +
                        "NativeInterface.saveDownload(reader.result,link);" +
                        "};" +
                        "var xhr = new XMLHttpRequest();" +
                        "xhr.open('GET', link, true);" +
                        "xhr.responseType = 'blob';" +
                        "xhr.onload = function(e) {" +
                        "if (this.status == 200) {" +
                        "var myBlob = this.response;" +
                        "reader.readAsDataURL(myBlob); " +
                        "}" +
                        "};" +
                        "xhr.send();" +
                        "})()", null);
            }
        });

        // The url loads last, after the clients, bridge and download listener are in place, so the
        // first page load already uses them.
        mUrl = mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_url));
        mWebview.loadUrl(mUrl);
    }

    public String getName() {
        return mName;
    }

    /**
     * Rebuilds both script sources under the same flags as initializeWebview, except that online
     * mode uses web sources for both scripts, then hands them to the current client and has it
     * reload its scripts. Does nothing before a client exists; an IllegalStateException, such as
     * getString on a detached fragment, is logged.
     */
    public void refreshJS() {
        try {
            if (mWebviewClient != null) {
                if (Boolean.valueOf(Boolean.parseBoolean(mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_web))))) {
                    if (FirebaseRemoteConfig.getInstance().getBoolean("JS_ONLINE_DOWNLOAD")) {
                        mJavascriptNormal = new WebDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)), mName);
                        mJavascriptEssential = new WebDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_essential)), mName);
                    } else {
                        mJavascriptNormal = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)));
                        mJavascriptEssential = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_essential)));
                    }
                } else {
                    mJavascriptNormal = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_normal)));
                    mJavascriptEssential = new FileDownloaderUtility(mMainActivity, mMessengerMap.get(getString(R.string.MULTIMESSENGER_field_javascript_essential)));
                }
                mWebviewClient.setDownloader(mJavascriptNormal, mJavascriptEssential);
                mWebviewClient.refreshJS();
            }
        } catch (IllegalStateException ise) {
            Log.e(TAG, "refreshJS: ", ise);
        }
    }

    public Integer getNotificationId() {
        return mNotificationId;
    }

    public Map<String, String> getMessengerMap() {
        return mMessengerMap;
    }

    /**
     * May be a WebView shared with earlier fragments of the same name.
     */
    public WebView getWebview() {
        return mWebview;
    }

    /**
     * Null until initializeWebview has run.
     */
    public String getUrl() {
        return mUrl;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    public void setSharing(Uri shareData) {
        mShareUri = shareData;
    }

    public Uri getSharing() {
        return mShareUri;
    }
}
