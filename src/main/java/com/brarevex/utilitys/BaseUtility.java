package com.brarevex.utilitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.brarevex.R;
import com.brarevex.activities.home.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the activities, fragments and managers.
 */
public class BaseUtility {
    private static final String TAG = "BaseUtility";

    /**
     * Reads a text file from the assets, or returns null when it cannot be read.
     */
    public static String loadFileFromAsset(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "loadFileFromAsset: " + fileName, e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Font sizes by seek bar index: text zoom in percent and its label. Index 1 is the default.
     */
    public static List<Pair<Integer, String>> getFonts(Context context) {
        int[][] ids = {
                {R.string.MULTIMESSENGER_font_small_value, R.string.MULTIMESSENGER_font_small_descripton},
                {R.string.MULTIMESSENGER_font_normal_value, R.string.MULTIMESSENGER_font_normal_descripton},
                {R.string.MULTIMESSENGER_font_big_value, R.string.MULTIMESSENGER_font_big_descripton},
                {R.string.MULTIMESSENGER_font_bigger_value, R.string.MULTIMESSENGER_font_bigger_descripton},
                {R.string.MULTIMESSENGER_font_biggest_value, R.string.MULTIMESSENGER_font_biggest_descripton}};
        List<Pair<Integer, String>> fonts = new ArrayList<>();
        for (int[] font : ids) {
            fonts.add(new Pair<>(Integer.parseInt(context.getString(font[0])), context.getString(font[1])));
        }
        return fonts;
    }

    /**
     * The app's server; the paths of its pages are appended to it.
     */
    public static String getServerURL(Context context) {
        return context.getString(R.string.MULTIMESSENGER_url);
    }

    /**
     * Adds the app's language to a page path of the server.
     */
    public static String formatURL(Context context, String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("lang", context.getString(R.string.MULTIMESSENGER_language))
                .build().toString();
    }

    public static void openHomeActivity(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the system to exempt the app from battery optimization, unless it already is.
     */
    public static void openIgnoreBatteryOptimization(Context context) {
        if (isIgnoringBatteryOptimizations(context)) {
            Toast.makeText(context, R.string.already_ignoring_battery_optimization, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Shows a dialog that cannot be dismissed; its button opens the url and closes the activity.
     */
    public static void redirect(String title, String message, String url, Activity activity) {
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.MULTIMESSENGER_main_ok, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    activity.finish();
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Shows the app's own ad page in a dialog and starts the click count anew.
     */
    public static void internAd(String adURL, Activity activity, SharedPreferences sharedPreferences) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.multimessenger_dialog_internad);
        ((WebView) dialog.findViewById(R.id.wv_link)).loadUrl(adURL);
        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        sharedPreferences.edit().putInt(activity.getString(R.string.MULTIMESSENGER_shpref_click_count), 0).apply();
    }

    /**
     * Writes a data URL ("data:<type>;base64,<data>") into the public Downloads folder, named
     * after the link, and tells the user; the dialog can open the file.
     */
    public static void saveFileWithPermission(Activity activity, String content, String mimeType, String link) {
        File file;
        try {
            byte[] bytes = Base64.decode(content.substring(content.indexOf(',') + 1), Base64.DEFAULT);
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            file = new File(dir, URLUtil.guessFileName(link, null, mimeType));
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(bytes);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveFileWithPermission: ", e);
            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(R.string.MULTIMESSENGER_main_error_storage)
                    .setMessage(R.string.MULTIMESSENGER_main_error_storage_message)
                    .setPositiveButton(R.string.MULTIMESSENGER_main_ok, null)
                    .show();
            return;
        }
        new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(R.string.MULTIMESSENGER_main_file_saved)
                .setMessage(activity.getString(R.string.MULTIMESSENGER_main_file_saved_message) + "\n" + file.getName())
                .setPositiveButton(R.string.MULTIMESSENGER_main_file_saved_open, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.MULTIMESSENGER_main_ok, null)
                .show();
    }

    /**
     * Fullscreen on Home needs the remote switch, the user's setting and this install's random
     * number below the remote probability.
     */
    public static boolean bannerFullscreenOn(Context context) {
        FirebaseRemoteConfigUtil config = FirebaseRemoteConfigUtil.getInstance();
        PreferenceUtil preferences = PreferenceUtil.getInstance(context);
        return config.fullscreenOn() && preferences.bannerFullscreenOn()
                && preferences.getRandom0To100Number() < config.getFullscreenProbability();
    }
}
