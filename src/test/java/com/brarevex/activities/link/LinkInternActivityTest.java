/*
 * Checks that LinkInternActivity loads the URL from its URL extra and registers a billing bridge
 * on the WebView only when that URL is on the app's server. Both hooks, before and after each
 * test, call SettingsActivityTest.storeOwns, so every test starts and ends from the same store
 * state. The purchase test uses the bridge twice, first without payment and then with a test
 * purchase set. It ends by checking which links stay inside the WebView.
 */
package com.brarevex.activities.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.brarevex.R;
import com.brarevex.activities.SettingsActivityTest;
import com.brarevex.manager.UserManager;
import com.brarevex.manager.billing.BillingManager;
import com.brarevex.utilitys.BaseUtility;
import com.brarevex.webview.javabridge.LinkInternJavabridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkInternActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    @After
    public void unpaid() throws Exception {
        SettingsActivityTest.storeOwns();
    }

    @Test
    public void productsPageStartsAPurchaseFlow() throws Exception {
        // The server address is joined with the formatted billing path, so the page counts as the
        // server's and receives the bridge.
        Intent intent = new Intent(app, LinkInternActivity.class).putExtra("URL",
                BaseUtility.getServerURL(app) + BaseUtility.formatURL(app, app.getString(R.string.MULTIMESSENGER_billing_url)));
        LinkInternActivity page = Robolectric.buildActivity(LinkInternActivity.class, intent).setup().get();
        // Runs pending work so the page and its bridge are ready before they are read.
        SettingsActivityTest.idle();
        WebView web = page.findViewById(R.id.wv_link);
        assertEquals(intent.getStringExtra("URL"), shadowOf(web).getLastLoadedUrl());
        // The bridge is registered as NativeInterface; the test calls the object the shadow
        // returns, just as the page's script would.
        LinkInternJavabridge bridge = (LinkInternJavabridge) shadowOf(web).getJavascriptInterface("NativeInterface");
        // A non-empty price shows the product details were loaded before any flow starts.
        assertFalse(bridge.getProductPrice("premium.1_0499").isEmpty());

        // the store takes no payment: the flow ends unpaid
        bridge.launchPurchaseFlow("premium.1_0499");
        SettingsActivityTest.idle();
        assertFalse(UserManager.Companion.getInstance(app).isAdfree());

        // the user pays in the flow
        BillingClient.setTestPurchases("premium.1_0499");
        bridge.launchPurchaseFlow("premium.1_0499");
        SettingsActivityTest.idle();
        assertTrue(BillingManager.getInstance(app).isPremiumUser());
        assertTrue(UserManager.Companion.getInstance(app).isAdfree());
        assertTrue(UserManager.Companion.getInstance(app).isDisplayZoom());

        // the server's pages stay in the page, other sites open in the browser
        shadowOf(app).clearNextStartedActivities();
        // false keeps the server's page in the WebView; true for another host means the activity
        // handled the link by starting a view intent with its URI.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BaseUtility.getServerURL(app) + "faq"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void anOutsidePageGetsNoBillingBridge() {
        // A URL off the server loads normally, but no JavaScript interface is registered for it.
        Intent intent = new Intent(app, LinkInternActivity.class).putExtra("URL", "https://example.com/");
        WebView web = Robolectric.buildActivity(LinkInternActivity.class, intent).setup().get().findViewById(R.id.wv_link);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("NativeInterface"));
    }
}
