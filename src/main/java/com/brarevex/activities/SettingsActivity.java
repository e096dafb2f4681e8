/*
 * A settings screen for a multi-messenger app. Its switches and font seek bar read and write one
 * shared preferences file. Each change is pushed at once to every live WebView and client held by
 * WebviewManager. Messenger tabs held by MessengerManager can be added, removed, reordered and
 * muted. The catalog of available messengers arrives as JSON in the launching Intent. refreshData
 * derives the active and addable lists from that catalog and the current pages, and the adapters
 * are refed after each change. Paid features are gated through UserManager in
 * updatePrivilegeContent, and promo codes are checked over HTTP with Volley.
 */
package com.brarevex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.brarevex.R;
import com.brarevex.activities.home.PasswordHelperKt;
import com.brarevex.activities.link.LinkInternActivity;
import com.brarevex.activities.password.CreatePasswordActivity;
import com.brarevex.adapters.DragListAdapter;
import com.brarevex.adapters.ListAdapter;
import com.brarevex.fragments.MessengerFragment;
import com.brarevex.manager.BillingUpdatesListener;
import com.brarevex.manager.FloatingManager;
import com.brarevex.manager.MessengerManager;
import com.brarevex.manager.UserManager;
import com.brarevex.manager.UserUpdatesListener;
import com.brarevex.manager.WebviewManager;
import com.brarevex.manager.billing.BillingManager;
import com.brarevex.utilitys.BaseUtility;
import com.brarevex.utilitys.PreferenceUtil;
import com.brarevex.webview.client.webview.BaseWebviewClient;
import com.woxthebox.draglistview.DragListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity implements BillingUpdatesListener {

    private Button mBtnClose;
    private LinearLayout mLinearLayoutClose;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private UserManager mUserManager;
    private static final String TAG = "SettingsActivityLogs";
    /**
     * Active tabs in MessengerManager page order. Each pair holds the page position as its id and
     * the page title. It is rebuilt as a new list by refreshData, so adapters must be handed the
     * new reference after every rebuild.
     */
    private ArrayList<Pair<Long, String>> mDeleteMessengerNames;
    /**
     * Drawable resource ids of the active tabs' icons, parallel by index to mDeleteMessengerNames.
     */
    private ArrayList<Pair<Long, Integer>> mDeleteMessengerImages;
    /**
     * Mute icon resource ids, parallel by index to mDeleteMessengerNames. The mute click handler
     * updates single entries in place without a full rebuild.
     */
    private ArrayList<Pair<Long, Integer>> mDeleteMessengerMutes;
    /**
     * Catalog entries that are not active yet, in catalog iteration order. Ids run from 0 to n-1
     * and match ListView positions.
     */
    private ArrayList<Pair<Long, String>> mAllMessengerNames;
    private ArrayList<Pair<Long, Integer>> mAllMessengerImages;
    private DragListAdapter mAdapterDeleteTabs;
    private ListAdapter mAdapterAllTabs;
    /**
     * Catalog parsed from the "hashmap" extra. Each key is a messenger name, and the inner map
     * holds its fields, such as the image name under MULTIMESSENGER_field_image. LinkedHashMap
     * keeps JSON order, so list positions stay stable between rebuilds.
     */
    private LinkedHashMap<String, LinkedTreeMap<String, String>> mJsonMap;
    private SwitchCompat mSwitchLinebreak;
    private SwitchCompat mSwitchZoom;
    private SwitchCompat mSwitchPassword;
    private Gson mGson;
    private SeekBar mSeekBar;
    private TextView tvProgressLabel;
    private SwitchCompat switchStandout;
    /**
     * Counts taps on the version label.
     */
    private Integer mEasterCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimessenger_activity_settings);
        // The ignore flag is cleared on entry. Every handler below that leaves for another screen
        // sets it back to true before starting that screen.
        FloatingManager.getInstance().initializeFloating(this);
        FloatingManager.getInstance().setIgnoreFloating(false);

        // A single editor is shared by every listener, and each write is followed by apply, which
        // persists it asynchronously.
        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();

        mUserManager = UserManager.Companion.getInstance(this);
        // Registered under the key "Activity". The privilege gating is rerun whenever the user's
        // data changes, for example after a purchase or promo redemption.
        mUserManager.setOnEventListener("Activity", new UserUpdatesListener() {
            @Override
            public void onUserUpdate() {
                updatePrivilegeContent();
            }
        });

        // A billing setup failure is only printed, so the screen still opens. This activity
        // receives the billing callbacks further down as the BillingUpdatesListener.
        try {
            BillingManager.getInstance(this).initializeBilling(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Show Checkbox launch App in Messenger
        SwitchCompat switchHideAppRecommendations = findViewById(R.id.switchHideAppRecommendations);
        SwitchCompat switchShowTabs = findViewById(R.id.switchShowTabs);
        SwitchCompat switchLaunchAppInMessenger = findViewById(R.id.switchLaunchAppInMessenger);
        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
        switchHideAppRecommendations.setChecked(preferenceUtil.hideAppRecommendations());
        switchShowTabs.setChecked(preferenceUtil.showMessengerTabs());
        switchLaunchAppInMessenger.setChecked(preferenceUtil.launchAppInMessenger());
        switchHideAppRecommendations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceUtil.setHideAppRecommendations(isChecked);
            }
        });
        switchShowTabs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceUtil.setShowMessengerTabs(isChecked);
            }
        });

        // A final copy so the anonymous listener below can also tick the tabs switch.
        final SwitchCompat finalSwitchShowTabs = switchShowTabs;
        switchLaunchAppInMessenger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ad-free users can change this option. Turning it on also forces messenger
                // tabs on, both in preferences and in the visible tabs switch. For other users the
                // switch is flipped back off and nothing is stored.
                if (mUserManager.isAdfree()) {
                    preferenceUtil.setLaunchAppInMessenger(isChecked);
                    if (isChecked) {
                        preferenceUtil.setShowMessengerTabs(true);
                        finalSwitchShowTabs.setChecked(true);
                    }
                } else {
                    switchLaunchAppInMessenger.setChecked(false);
                }
            }
        });
        findViewById(R.id.launchAppInMessengerPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductsPage();
            }
        });

        mLinearLayoutClose = findViewById(R.id.ll_close);
        mBtnClose = findViewById(R.id.btnClose);
        mGson = new Gson();

        Toolbar topToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The close controls start out visible. Removing the last tab hides them and shows the
        // title, and adding a tab shows them again.
        mLinearLayoutClose.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBtnClose.setVisibility(View.VISIBLE);

        findViewById(R.id.batteryOptimization).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseUtility.openIgnoreBatteryOptimization(SettingsActivity.this);
            }
        });
        // A click handler is attached, but the row is hidden, so it cannot be reached from the UI.
        findViewById(R.id.batteryOptimization).setVisibility(View.GONE);

        // Returns to MainActivity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is
        // reused rather than a second one stacked. This activity is then finished.
        mBtnClose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FloatingManager.getInstance().setIgnoreFloating(true);
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Unlike the close button, this only finishes, returning to whatever lies below in the
        // back stack.
        mLinearLayoutClose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FloatingManager.getInstance().setIgnoreFloating(true);
                finish();
            }
        });

        LinearLayout llAboutUs = findViewById(R.id.llAboutUs);
        llAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, LinkInternActivity.class);
                // The page URL is the server base followed by the formatted relative path from
                // resources. The same scheme is used for the FAQ, contact and products pages.
                intent.putExtra("URL", BaseUtility.getServerURL(SettingsActivity.this) + BaseUtility.formatURL(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_aboutus_url)));
                FloatingManager.getInstance().setIgnoreFloating(true);
                startActivity(intent);
            }
        });
        LinearLayout llFAQ = findViewById(R.id.llFAQ);
        llFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, LinkInternActivity.class);
                intent.putExtra("URL", BaseUtility.getServerURL(SettingsActivity.this) + BaseUtility.formatURL(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_faq_url)));
                FloatingManager.getInstance().setIgnoreFloating(true);
                startActivity(intent);
            }
        });
        LinearLayout llContact = findViewById(R.id.llContact);
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, LinkInternActivity.class);
                intent.putExtra("URL", BaseUtility.getServerURL(SettingsActivity.this) + BaseUtility.formatURL(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_contact_url)));
                FloatingManager.getInstance().setIgnoreFloating(true);
                startActivity(intent);
            }
        });

        final ImageView imgRedeem = findViewById(R.id.imgPromoCode);
        imgRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read on each tap, and a new Volley request queue is created per
                // tap.
                final EditText editPromoCode = findViewById(R.id.editPromoCode);
                RequestQueue queue = Volley.newRequestQueue(SettingsActivity.this);

                // A code is sent only if it has at least two characters and its first two,
                // lower-cased, are "tm" or "cb". For example, "TM1234" gives "tm" and is sent. "x"
                // or "AB12" logs invalidCode and shows the invalid toast without any network call.
                // The length check keeps substring(0, 2) in range.
                if (editPromoCode.getText().toString().length() > 1 && (editPromoCode.getText().toString().substring(0, 2).toLowerCase().contains("tm") || editPromoCode.getText().toString().substring(0, 2).toLowerCase().contains("cb"))) {
                    String url = "";
                    if (editPromoCode.getText().toString().substring(0, 2).toLowerCase().contains("tm")) {
                        // "tm" codes go to the app server base plus a resource path. "cb" codes
                        // use a full URL from resources. The typed code is appended unchanged in
                        // both cases.
                        url = BaseUtility.getServerURL(SettingsActivity.this) + getString(R.string.MULTIMESSENGER_promo_url_tm) + editPromoCode.getText();
                    } else {
                        url = getString(R.string.MULTIMESSENGER_promo_url_cb) + editPromoCode.getText();
                    }

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // "VALID" is a substring of "INVALID", so both checks are
                                    // needed. A body reading "INVALID" passes the first test and
                                    // is rejected only by the second.
                                    if ((response.contains("VALID")) && (!response.contains("INVALID"))){
                                        String android_id = Settings.Secure.getString(getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                                        try {
                                            // The stored marker is the Base64 of the device
                                            // ANDROID_ID wrapped in "16" and "32". It is saved
                                            // with the redemption time in milliseconds, then
                                            // privileges are recomputed with true as the second
                                            // argument.
                                            String shortened = Base64.encodeToString(("16"+android_id+"32").getBytes("UTF-8"), Base64.DEFAULT);
                                            mSharedPreferencesEditor.putString(getString(R.string.MULTIMESSENGER_shpref_promo), shortened);
                                            mSharedPreferencesEditor.putLong(getString(R.string.MULTIMESSENGER_shpref_promo_time), System.currentTimeMillis());
                                            mSharedPreferencesEditor.apply();

                                            // update user privileges
                                            mUserManager.updateUserPrivilege(BillingManager.getInstance(SettingsActivity.this),
                                                    true);

                                            Toast.makeText(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_promo_valid_code), Toast.LENGTH_LONG).show();

                                            Bundle params = new Bundle();
                                            params.putString("code", editPromoCode.getText().toString());
                                            FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("validCode", params);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Bundle params = new Bundle();
                                        params.putString("code", editPromoCode.getText().toString());
                                        // Analytics gets at most the first 100 characters of the
                                        // body. A 250-character reply is cut to 100, and a
                                        // 40-character one is sent whole.
                                        params.putString("response", response.substring(0, Math.min(response.length(), 100)));
                                        FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("invalidCode", params);

                                        Toast.makeText(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_promo_invalid_code), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures show a separate error toast and log no
                            // analytics event.
                            Toast.makeText(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_promo_error_code), Toast.LENGTH_LONG).show();
                        }
                    });
                    queue.add(stringRequest);
                } else {
                    Bundle params = new Bundle();
                    params.putString("code", editPromoCode.getText().toString());
                    FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("invalidCode", params);

                    Toast.makeText(SettingsActivity.this, getString(R.string.MULTIMESSENGER_settings_promo_invalid_code), Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageButton imgBtnQuit = findViewById(R.id.btn_quit);
        imgBtnQuit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FloatingManager.getInstance().setIgnoreFloating(true);
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity.
                // The exit_from_settings extra is passed for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("exit_from_settings", true);
                startActivity(intent);
                finish();
            }
        });

        String jsonString = getIntent().getStringExtra("hashmap");
        // The declared inner type is Map<String, String>, for which Gson builds LinkedTreeMap
        // values. That is why the field can hold them through erased generics.
        Type type = new TypeToken<LinkedHashMap<String, Map<String, String>>>(){}.getType();
        mJsonMap = mGson.fromJson(jsonString, type);

        // Must run before the adapters below are built, because their constructors read the lists
        // it creates.
        refreshData();

        DragListView dragListView = findViewById(R.id.lv_delete_tabs);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Reorders the pages in MessengerManager, then rebuilds from the manager so ids,
                // icons and mute states follow the new order. Dragging position 0 to 2 moves that
                // page's mute state with it.
                MessengerManager.getInstance().swap(fromPosition, toPosition);
                refreshData();
                mAdapterDeleteTabs.setItemList(mDeleteMessengerNames, mDeleteMessengerImages, mDeleteMessengerMutes);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dragListView.setLayoutManager(layoutManager);

        // The first listener removes the tapped tab and the second toggles its mute state.
        // R.id.img_updown is passed to the adapter along with the row layout.
        mAdapterDeleteTabs = new DragListAdapter(mDeleteMessengerNames, mDeleteMessengerImages, mDeleteMessengerMutes, R.layout.multimessenger_list_settings_delete_item, R.id.img_updown, false, new DragListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Integer position) {
                Bundle params = new Bundle();
                // The title is read before removal, because afterwards the same position refers to
                // the next page.
                params.putString("name", MessengerManager.getInstance().getPageTitle(position).toString());
                FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("deactivateMessenger", params);
                // Failures while removing are only printed. The lists are still rebuilt, so the
                // screen reflects whatever state the managers ended in.
                try {
                    WebviewManager.getInstance().removeWebview(MessengerManager.getInstance().getPageTitle(position).toString());
                    MessengerManager.getInstance().removeFragment(position);
                }catch (Exception e){
                    e.printStackTrace();
                }
                refreshData();
                mAdapterDeleteTabs.setItemList(mDeleteMessengerNames, mDeleteMessengerImages, mDeleteMessengerMutes);
                mAdapterAllTabs.setData(mAllMessengerNames, mAllMessengerImages);
                // Once no page is left, there is nothing to return to, so the close controls are
                // hidden and the title is shown.
                if (MessengerManager.getInstance().getCount() < 1) {
                    mLinearLayoutClose.setVisibility(View.GONE);
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    mBtnClose.setVisibility(View.GONE);
                }
            }
        }, new DragListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Integer position) {
                // Updates the manager, the in-memory pair and the row's image directly, without
                // rebuilding the list. A muted tab shows volume_up after the tap, and an unmuted
                // one shows volume_off.
                ImageView imageView = view.findViewById(R.id.img_mute);

                if (MessengerManager.getInstance().getPageMute(position)) {
                    MessengerManager.getInstance().setPageMute(position, false);
                    mDeleteMessengerMutes.set(position, new Pair<Long, Integer>((long) position, R.drawable.multimessenger_baseline_volume_up_black_36));
                    imageView.setImageResource(R.drawable.multimessenger_baseline_volume_up_black_36);
                    Toast.makeText(getBaseContext(), getString(R.string.MULTIMESSENGER_mute_off), Toast.LENGTH_SHORT).show();

                } else {
                    MessengerManager.getInstance().setPageMute(position, true);
                    mDeleteMessengerMutes.set(position, new Pair<Long, Integer>((long) position, R.drawable.multimessenger_baseline_volume_off_black_36));
                    imageView.setImageResource(R.drawable.multimessenger_baseline_volume_off_black_36);
                    Toast.makeText(getBaseContext(), getString(R.string.MULTIMESSENGER_mute_on), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dragListView.setAdapter(mAdapterDeleteTabs, true);
        dragListView.setCanDragHorizontally(false);

        ListView listView = findViewById(R.id.lv_create_tabs);
        mAdapterAllTabs = new ListAdapter(this, R.layout.multimessenger_list_settings_add_item, mJsonMap);
        mAdapterAllTabs.setData(mAllMessengerNames, mAllMessengerImages);
        listView.setAdapter(mAdapterAllTabs);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The ListView position indexes the unused list, which has the same order
                // refreshData used to fill the adapter. The loop finds the catalog entry with that
                // key. The contains check prevents adding a page that is already active.
                List<String> unusedMessenger = getUnusedMessenger();

                for(Map.Entry<String, LinkedTreeMap<String, String>> mapElement : mJsonMap.entrySet()) {
                    LinkedTreeMap<String, String> innerMap = mapElement.getValue();

                    if(unusedMessenger.get(position).equals(mapElement.getKey())){
                        if (!(MessengerManager.getInstance().getPageTitles().contains(mapElement.getKey()))){
                            MessengerFragment fragment = new MessengerFragment();
                            Bundle bundle = new Bundle();
                            // The entry's field map and name become fragment arguments. Its image
                            // name is handed to the manager, which uses it for the tab icon.
                            bundle.putSerializable("hashmap", innerMap);
                            bundle.putSerializable("name", mapElement.getKey());
                            fragment.setArguments(bundle);
                            MessengerManager.getInstance().addFragment(fragment, mapElement.getKey(), innerMap.get(getString(R.string.MULTIMESSENGER_field_image)));

                            mLinearLayoutClose.setVisibility(View.VISIBLE);
                            getSupportActionBar().setDisplayShowTitleEnabled(false);
                            mBtnClose.setVisibility(View.VISIBLE);

                            Bundle params = new Bundle();
                            params.putString("name", mapElement.getKey());
                            FirebaseAnalytics.getInstance(SettingsActivity.this).logEvent("activateMessenger", params);
                        }
                    }
                }
                // Both lists are rebuilt, so the added messenger leaves the add list and appears
                // among the active tabs.
                refreshData();
                mAdapterDeleteTabs.setItemList(mDeleteMessengerNames, mDeleteMessengerImages, mDeleteMessengerMutes);
                mAdapterAllTabs.setData(mAllMessengerNames, mAllMessengerImages);
            }
        });

        mSeekBar = findViewById(R.id.seekBarFont);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress indexes BaseUtility.getFonts. The pair's first value is a text zoom
                // percentage applied to every open WebView, and its second is the label text.
                Pair<Integer, String> fontSizePair = BaseUtility.getFonts(SettingsActivity.this).get(progress);

                // Set Global Size
                Iterator it = WebviewManager.getInstance().getWebviews().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    WebView webview = (WebView) pair.getValue();
                    webview.getSettings().setTextZoom(fontSizePair.first);
                }

                // Save size
                mSharedPreferencesEditor.putInt(getString(R.string.MULTIMESSENGER_shpref_fontsize), progress);
                mSharedPreferencesEditor.apply();

                // Update settings label
                Float scaledDimen = getResources().getDimension(R.dimen.settings_fontsize) * fontSizePair.first / 100.0f;
                tvProgressLabel.setText(fontSizePair.second);
                tvProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The default index is 1 when nothing is saved. The label is looked up before setProgress,
        // because setProgress fires onProgressChanged, which writes to tvProgressLabel.
        Pair<Integer, String> fontSizePair = BaseUtility.getFonts(SettingsActivity.this).get(mSharedPreferences.getInt(getString(R.string.MULTIMESSENGER_shpref_fontsize), 1));
        // setup settings label
        tvProgressLabel = findViewById(R.id.textViewFont);
        Float scaledDimen = getResources().getDimension(R.dimen.settings_fontsize) * fontSizePair.first / 100.0f;
        tvProgressLabel.setText(fontSizePair.second);
        tvProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledDimen);
        mSeekBar.setProgress(mSharedPreferences.getInt(getString(R.string.MULTIMESSENGER_shpref_fontsize), 1));


        //Standout Setting
        switchStandout = findViewById(R.id.switchStandout);

        // Turning off is stored at once. Turning on stores true directly below API 23 or when
        // overlay permission is granted. Otherwise it opens the permission dialog, and the switch
        // stays checked until the dialog is declined.
        switchStandout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), isChecked);
                    mSharedPreferencesEditor.apply();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(SettingsActivity.this)) {
                            mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true);
                            mSharedPreferencesEditor.apply();
                        } else {
                            checkOverlayPermission();
                        }
                    } else {
                        mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true);
                        mSharedPreferencesEditor.apply();
                    }
                }
            }
        });

        // Without overlay permission the standout setting defaults to off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(SettingsActivity.this)) {
                // The listener is already registered, so restoring a true value also runs it. A
                // stored true without permission opens the overlay dialog as soon as the screen is
                // built.
                switchStandout.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true));
            } else {
                switchStandout.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), false));
            }
        } else {
            switchStandout.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true));
        }

        //Hide Setting
        SwitchCompat switchHide = findViewById(R.id.switchHideTab);

        switchHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as soon as it changes. Restoring the saved value below passes through
                // this listener and writes the same value back.
                mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_hide_tab), isChecked);
                mSharedPreferencesEditor.apply();

            }
        });

        switchHide.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_hide_tab), false));

        //Hide Standout Icon Setting
        SwitchCompat switchStandoutHideIcon = findViewById(R.id.switchStandoutHideIcon);
        switchStandoutHideIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as soon as it changes, and the saved value is restored just after
                // registration.
                mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), isChecked);
                mSharedPreferencesEditor.apply();
            }
        });
        switchStandoutHideIcon.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_standout_hide_icon), false));

        //Linebreak Setting
        mSwitchLinebreak = findViewById(R.id.switchLinebreak);
        mSwitchLinebreak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After saving, normal JS is loaded again into every WebView through its client.
                // The WebView is looked up under the same key as the client, so pages pick up the
                // new linebreak setting immediately.
                mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_linebreak), isChecked);
                mSharedPreferencesEditor.apply();
                Iterator it = WebviewManager.getInstance().getWebviewClients().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    BaseWebviewClient client = (BaseWebviewClient) pair.getValue();
                    client.loadNormalJS(WebviewManager.getInstance().getWebview((String)pair.getKey()));
                }
            }
        });

        // A restored true runs the listener, which reloads the JS in all open pages once at
        // startup.
        mSwitchLinebreak.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_linebreak), false));

        mSwitchZoom = findViewById(R.id.switchZoom);
        mSwitchZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Built-in zoom controls are switched on every live WebView to match the saved
                // value. Pages created later read the preference elsewhere.
                mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_zoom), isChecked);
                mSharedPreferencesEditor.apply();
                if (isChecked){
                    Iterator it = WebviewManager.getInstance().getWebviews().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        WebView webview = (WebView) pair.getValue();
                        webview.getSettings().setBuiltInZoomControls(true);
                    }
                } else {
                    Iterator it = WebviewManager.getInstance().getWebviews().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        WebView webview = (WebView) pair.getValue();
                        webview.getSettings().setBuiltInZoomControls(false);
                    }
                }
            }
        });

        mSwitchZoom.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_zoom), false));

        //Password Setting
        mSwitchPassword = findViewById(R.id.switchPassword);
        mSwitchPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning on opens CreatePasswordActivity only while the stored password value is
                // still the default "0". Turning off delegates to PasswordHelperKt. This listener
                // never writes the password flag that the switch is restored from below.
                if (isChecked) {
                    if(mSharedPreferences.getString(getString(R.string.MULTIMESSENGER_shpref_password_value), "0").equals("0")){
                        Intent intent = new Intent(getApplicationContext(), CreatePasswordActivity.class);
                        startActivity(intent);
                    }
                } else{
                    PasswordHelperKt.disablePasswordProtection(getApplicationContext());
                }
            }
        });

        mSwitchPassword.setChecked(mSharedPreferences.getBoolean(getString(R.string.MULTIMESSENGER_shpref_password), false));

        try {
            // The label shows "Version: A" followed by the package versionName. A lookup failure
            // on the app's own package is only printed.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            final TextView txtVersion = findViewById(R.id.txtVersion);
            txtVersion.setText("Version: A" + version);
            txtVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After more than 50 taps the label text is replaced. Every tap past that
                    // point sets the same text again.
                    mEasterCount++;
                    if (mEasterCount > 50) txtVersion.setText("Examplesoft has done this");
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Started before the superclass pause, while the activity is still in the foreground.
        FloatingManager.startStandoutIfEnabled(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Gating is rerun on each resume, so returning from the products page or a purchase
        // refreshes the locked controls.
        updatePrivilegeContent();

        FloatingManager.resumeFloating();
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same as the close button: reuse MainActivity with FLAG_ACTIVITY_SINGLE_TOP and
                // finish. Control then falls through to the superclass, whose result is returned.
                FloatingManager.getInstance().setIgnoreFloating(true);
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Page titles and mute states are saved as JSON under fixed keys whenever the system saves
        // state, including before the activity is stopped.
        super.onSaveInstanceState(outState);
        mSharedPreferencesEditor.putString("CURRENT_PAGE_TITLES", mGson.toJson(MessengerManager.getInstance().getPageTitles()));
        mSharedPreferencesEditor.putString("CURRENT_PAGE_MUTES", mGson.toJson(MessengerManager.getInstance().getPageMutes()));
        mSharedPreferencesEditor.apply();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay settings stores standout as true right away. After 10000 ms
        // on the main looper the permission is checked again, and the flag is set back to false if
        // it is still missing.
        if (requestCode == FloatingManager.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), true);
            mSharedPreferencesEditor.apply();
        }

        android.os.Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (requestCode == FloatingManager.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                    if (!Settings.canDrawOverlays(SettingsActivity.this)) {
                        mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_standout), false);
                        mSharedPreferencesEditor.apply();
                    }
                }
            }
        }, 10000);
    }

    @Override
    public void onBillingClientSetupFinished(BillingManager manager) {
        mUserManager.updateUserPrivilege(manager, false);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, BillingManager manager) {
        mUserManager.updateUserPrivilege(manager, true);
    }

    // Overlay Permission
    public void checkOverlayPermission() {
        // Below API 23, or when permission is already granted, nothing is shown. The dialog cannot
        // be dismissed by tapping outside. "Yes" opens the system overlay settings for this
        // package with the request code handled in onActivityResult. "No" or cancel unchecks the
        // switch, and its listener then stores false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(SettingsActivity.this)) return;

            new AlertDialog.Builder(SettingsActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                    .setMessage(getString(R.string.MULTIMESSENGER_overlay_activate))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, FloatingManager.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switchStandout.setChecked(false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            switchStandout.setChecked(false);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Returns catalog keys that are not current page titles, in catalog order. With catalog [A, B,
     * C] and current pages [B], the result is [A, C]. An empty catalog gives an empty list.
     */
    private List<String> getUnusedMessenger() {
        List<String> unused = new ArrayList<String>();
        List<String> current = MessengerManager.getInstance().getPageTitles();

        for(Map.Entry<String, LinkedTreeMap<String, String>> mapElement : mJsonMap.entrySet()) {
            if (!current.contains(mapElement.getKey())){
                unused.add(mapElement.getKey());
            }
        }
        return unused;
    }

    /**
     * Same filtering, done on image names instead of titles. refreshData pairs this list with the
     * unused names by index, so the two line up when names and image names are active for the same
     * catalog entries.
     */
    private List<String> getUnusedMessengerImageNames() {
        List<String> unused = new ArrayList<String>();
        List<String> current = MessengerManager.getInstance().getPageImageNames();

        for(Map.Entry<String, LinkedTreeMap<String, String>> mapElement : mJsonMap.entrySet()) {
            LinkedTreeMap<String, String>  innerMap = mapElement.getValue();
            if (!current.contains(innerMap.get(getString(R.string.MULTIMESSENGER_field_image)))){
                unused.add(innerMap.get(getString(R.string.MULTIMESSENGER_field_image)));
            }
        }
        return unused;
    }

    /**
     * Copies the manager's lists, then replaces all five list fields with new instances. Icon ids
     * come from the drawable named "multimessenger_ic_tab_" plus the lower-cased image name, so
     * "Chat" maps to multimessenger_ic_tab_chat. getIdentifier returns 0 when no such drawable
     * exists.
     */
    private void refreshData() {
        List<String> currentMessenger = new ArrayList<String>(MessengerManager.getInstance().getPageTitles());
        List<String> currentImages = new ArrayList<String>(MessengerManager.getInstance().getPageImageNames());

        mDeleteMessengerNames = new ArrayList <Pair<Long, String>>();
        mDeleteMessengerImages = new ArrayList <Pair<Long, Integer>>();
        mDeleteMessengerMutes = new ArrayList <Pair<Long, Integer>>();

        for (int i = 0; i < currentMessenger.size(); i++) {
            if (MessengerManager.getInstance().getPageMute(i)){
                mDeleteMessengerMutes.add(new Pair<Long, Integer>((long) i, R.drawable.multimessenger_baseline_volume_off_black_36));
            } else {
                mDeleteMessengerMutes.add(new Pair<Long, Integer>((long) i, R.drawable.multimessenger_baseline_volume_up_black_36));
            }
            mDeleteMessengerNames.add(new Pair<Long, String>((long) i, currentMessenger.get(i)));
            mDeleteMessengerImages.add(new Pair<Long, Integer>((long)i, getResources().getIdentifier("multimessenger_ic_tab_" + currentImages.get(i).toLowerCase(), "drawable", getPackageName())));
        }

        List<String> availableMessengers = new ArrayList<String>(getUnusedMessenger());
        List<String> availableMessengerImages = new ArrayList<String>(getUnusedMessengerImageNames());

        mAllMessengerNames = new ArrayList <Pair<Long, String>>();
        mAllMessengerImages = new ArrayList <Pair<Long, Integer>>();

        for (int i = 0; i < availableMessengers.size(); i++) {
            mAllMessengerNames.add(new Pair<Long, String>((long) i, availableMessengers.get(i)));
            mAllMessengerImages.add(new Pair<Long, Integer>((long)i, getResources().getIdentifier("multimessenger_ic_tab_" + availableMessengerImages.get(i).toLowerCase(), "drawable", getPackageName())));
        }
    }

    void  openProductsPage(){
        // Sets the ignore flag before leaving for the products page on the server.
        Intent intent = new Intent(SettingsActivity.this, LinkInternActivity.class);
        intent.putExtra("URL", BaseUtility.getServerURL(SettingsActivity.this) + BaseUtility.formatURL(SettingsActivity.this, getString(R.string.MULTIMESSENGER_billing_url)));
        FloatingManager.getInstance().setIgnoreFloating(true);
        startActivity(intent);
    }

    /**
     * For each paid feature the user lacks, this hides the control, shows a pay label opening the
     * products page, and forces the stored value off. Font size is reset to index 1, the default.
     * It reads fields set in onCreate, so it must not run before them. The launch switch and its
     * premium row swap visibility on isAdfree.
     */
    private void updatePrivilegeContent() {
        View launchAppInMessengerPremium = findViewById(R.id.launchAppInMessengerPremium);
        SwitchCompat switchLaunchAppInMessenger = (SwitchCompat) findViewById(R.id.switchLaunchAppInMessenger);
        launchAppInMessengerPremium.setVisibility(mUserManager.isAdfree() ? View.GONE : View.VISIBLE);
        switchLaunchAppInMessenger.setVisibility(mUserManager.isAdfree() ? View.VISIBLE : View.GONE);

        if (!mUserManager.isDisplayLinebreak()) {
            // Disable linebreak
            mSwitchLinebreak.setVisibility(View.GONE);
            TextView imgPay = findViewById(R.id.imgPayLinebreak);
            imgPay.setVisibility(View.VISIBLE);

            mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_linebreak), false);
            mSharedPreferencesEditor.apply();

            imgPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductsPage();
                }
            });
        } else {
            TextView imgPay = findViewById(R.id.imgPayLinebreak);
            imgPay.setVisibility(View.GONE);
            mSwitchLinebreak.setVisibility(View.VISIBLE);
        }

        if (!mUserManager.isDisplayZoom()) {
            // Disable zoom
            mSwitchZoom.setVisibility(View.GONE);
            TextView imgPay = findViewById(R.id.imgPayZoom);
            imgPay.setVisibility(View.VISIBLE);

            mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_zoom), false);
            mSharedPreferencesEditor.apply();

            imgPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductsPage();
                }
            });
        } else {
            TextView imgPay = findViewById(R.id.imgPayZoom);
            imgPay.setVisibility(View.GONE);
            mSwitchZoom.setVisibility(View.VISIBLE);
        }

        // The display flag is a value holder whose current value is unboxed to boolean. It decides
        // whether the password switch or its pay label is shown.
        if (!(boolean) mUserManager.getDisplayPasswordProtect().getValue()) {
            // Disable password protection
            mSwitchPassword.setVisibility(View.GONE);
            TextView imgPay = findViewById(R.id.imgPayPassword);
            imgPay.setVisibility(View.VISIBLE);

            mSharedPreferencesEditor.putBoolean(getString(R.string.MULTIMESSENGER_shpref_password), false);
            mSharedPreferencesEditor.apply();

            imgPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductsPage();
                }
            });
        } else {
            TextView imgPay = findViewById(R.id.imgPayPassword);
            imgPay.setVisibility(View.GONE);
            mSwitchPassword.setVisibility(View.VISIBLE);
        }

        if (!mUserManager.isDisplayFontsize()) {
            // Disable font size
            mSeekBar.setVisibility(View.GONE);
            TextView imgPay = findViewById(R.id.imgPayFont);
            imgPay.setVisibility(View.VISIBLE);

            // Only the stored index is reset. The seek bar position and the zoom of open WebViews
            // are left as they are here.
            mSharedPreferencesEditor.putInt(getString(R.string.MULTIMESSENGER_shpref_fontsize), 1);
            mSharedPreferencesEditor.apply();

            imgPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductsPage();
                }
            });
        } else {
            TextView imgPay = findViewById(R.id.imgPayFont);
            imgPay.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
        }
    }
}
