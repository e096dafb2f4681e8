/*
 * Shows the address passed in the "URL" extra inside an in-app WebView, and hooks the screen into
 * billing and user-privilege updates. onCreate registers a user-update listener and starts billing
 * with this activity as the BillingUpdatesListener, so the two billing callbacks at the end push
 * results into UserManager. Only when the start address begins with the server URL does the page
 * get the "NativeInterface" JavaScript bridge. Pages on the server stay in the WebView, and any
 * other link is handed to an outside app. The first load sends a diagnose-data header, and the
 * lifecycle and exit methods coordinate with FloatingManager.
 */
package com.brarevex.activities.link;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brarevex.R;
import com.brarevex.manager.BillingUpdatesListener;
import com.brarevex.manager.FloatingManager;
import com.brarevex.manager.MessengerManager;
import com.brarevex.manager.UserManager;
import com.brarevex.manager.UserUpdatesListener;
import com.brarevex.manager.WebviewManager;
import com.brarevex.manager.billing.BillingManager;
import com.brarevex.utilitys.BaseUtility;
import com.brarevex.webview.javabridge.LinkInternJavabridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that opens a web page or an URL inside the app itself.
 */

public class LinkInternActivity extends AppCompatActivity implements BillingUpdatesListener {

    private SharedPreferences      mSharedPreferences;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState a {@link Bundle}-object that contains the previously saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimessenger_activity_link_intern);

        // The listener is registered under the key "Activity", and each user update reruns
        // updatePrivilegeContent.
        UserManager.Companion.getInstance(this).setOnEventListener("Activity", new UserUpdatesListener() {
            @Override
            public void onUserUpdate() {
                updatePrivilegeContent();
            }
        });

        // Passing this activity as the listener is what makes onBillingClientSetupFinished and
        // onPurchasesUpdated below get called.
        BillingManager.getInstance(this).initializeBilling(this);

        WebviewManager.getInstance();

        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        mSharedPreferences.edit();

        // Set custom app bar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent startingIntent = getIntent();
        // The caller must supply the page address in the "URL" extra, because the code below calls
        // contains and startsWith on it directly.
        String url      = startingIntent.getStringExtra("URL");

        // This is a substring test against the formatted billing URL, so an address with extra
        // path or query parts still counts as the purchase page and logs the event with no
        // parameters.
        if(url.contains(BaseUtility.formatURL(this, getString(R.string.MULTIMESSENGER_billing_url)))){
            FirebaseAnalytics  mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("purchase_page_open", null);
        }

        // Open link in webview
        WebView myWebView = findViewById(R.id.wv_link);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        // The custom user agent comes from a string resource, so the server can recognise requests
        // that come from this screen.
        webSettings.setUserAgentString(getString(R.string.MULTIMESSENGER_link_useragent));

        // add billing support to site: only the app's own server pages get the bridge
        final String serverUrl = BaseUtility.getServerURL(this);
        // The start address is checked once, by prefix: the bridge is attached only if the first
        // page begins with serverUrl, and it stays attached for later navigation in this view.
        if (url.startsWith(serverUrl))
            myWebView.addJavascriptInterface(new LinkInternJavabridge(BillingManager.getInstance(this), this), "NativeInterface");
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /* keep navigation to the server inside the webview; other sites open in the browser */
                if (url.startsWith(serverUrl)) return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        try {
            Map<String, String> extraHeaders = new HashMap<>();
            PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            // The page titles are copied into a fresh list before the loop walks them.
            List<String> pageTitles = new ArrayList<>(MessengerManager.getInstance().getPageTitles());

            String notificationMessengers = "";
            // Each title is followed by a pipe, so ["A","B"] becomes "A|B|", and an empty list
            // leaves the string empty.
            for(int b = 0; b < pageTitles.size(); b++)
            {
                notificationMessengers = notificationMessengers + pageTitles.get(b) + "|";
            }

            // For example, versionName 761.0 gives "Version: A761.0 Android:<release>
            // Model:<model> Messenger:A|B|".
            String headerMessage = "Version: A" + pkgInfo.versionName + " Android:" + Build.VERSION.RELEASE + " Model:" + Build.MODEL + " Messenger:" + notificationMessengers;
            extraHeaders.put("diagnose-data", headerMessage);
            // The header goes only with this loadUrl request; later navigations do not carry it.
            myWebView.loadUrl(url, extraHeaders);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, the page is never loaded and the
            // WebView stays blank.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Privilege content is refreshed, and floating resumed, before super.onResume.
        updatePrivilegeContent();
        FloatingManager.resumeFloating();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen starts the floating view, when FloatingManager has it enabled.
        FloatingManager.startStandoutIfEnabled(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home and back both set ignore-floating before finish, so the onPause that
                // follows runs with that flag set.
                FloatingManager.getInstance().setIgnoreFloating(true);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        FloatingManager.getInstance().setIgnoreFloating(true);
        finish();
    }

    private void updatePrivilegeContent(){

    }

    @Override
    public void onBillingClientSetupFinished(BillingManager billingManager) {
        // Setup completion updates privileges with false; a purchase update does the same with
        // true.
        UserManager.Companion.getInstance(this).updateUserPrivilege(billingManager, false);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, BillingManager billingManager) {
        UserManager.Companion.getInstance(this).updateUserPrivilege(billingManager, true);
    }
}
