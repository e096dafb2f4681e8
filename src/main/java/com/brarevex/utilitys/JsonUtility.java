/*
 * Builds a name-keyed map of messenger settings from JSON text returned by the inherited
 * loadFileFromAsset. The file name and every field name and default come from string resources.
 * For each object in the messenger array it fills a LinkedTreeMap, taking each field from the
 * object or from its resource default, so entries share the same keys. The URL passes through
 * formatUrl, and the dedicated URL array is kept as a string. On a parse error the stack trace is
 * printed and the entries built so far are returned.
 */
package com.brarevex.utilitys;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.brarevex.R;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtility extends BaseUtility {


    private Context mContext;
    public JsonUtility(Context appContext) {
        mContext = appContext;
    }

    /**
     * Returns entries in the array's order. The map is empty when the top-level JSON cannot be
     * parsed or lacks the messenger array.
     */
    public LinkedHashMap<String, LinkedTreeMap<String, String>> getMessenger() {
        LinkedHashMap<String, LinkedTreeMap<String, String>> messengerList = new LinkedHashMap<>();
        try {

            JSONObject obj = new JSONObject(loadFileFromAsset(mContext,mContext.getString(R.string.MULTIMESSENGER_file_json)));

            JSONArray messengerArray = obj.getJSONArray(mContext.getString(R.string.MULTIMESSENGER_field_messenger));
            // The try block wraps the whole loop, so a JSONException on one element, such as a
            // missing name, ends the loop. Earlier messengers are kept and later ones are dropped.
            for (int x = 0; x < messengerArray.length(); x++) {
                JSONObject messenger = messengerArray.getJSONObject(x);

                LinkedTreeMap<String, String> tempMessenger = new LinkedTreeMap<>();
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_image), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_image), mContext.getString(R.string.MULTIMESSENGER_default_image)));

                //Layout
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_layout), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_layout), mContext.getString(R.string.MULTIMESSENGER_default_layout)));
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_keyboard_block), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_keyboard_block), mContext.getString(R.string.MULTIMESSENGER_default_keyboard_block)));

                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_webviewclient), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_webviewclient), mContext.getString(R.string.MULTIMESSENGER_default_webviewclient)));
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_chromeclient), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_chromeclient), mContext.getString(R.string.MULTIMESSENGER_default_chromeclient)));
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javabridge), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_javabridge), mContext.getString(R.string.MULTIMESSENGER_default_javabridge)));

                 // The URL default is also passed through formatUrl, so a default that contains
                 // the matched name gets the suffix too.
                 tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_url), formatUrl(messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_url), mContext.getString(R.string.MULTIMESSENGER_default_url))));
                tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_useragent), messenger.optString(mContext.getString(R.string.MULTIMESSENGER_field_useragent), mContext.getString(R.string.MULTIMESSENGER_default_useragent)));

                //Active url lock
                if (messenger.has(mContext.getString(R.string.MULTIMESSENGER_field_dedicated_url))) {
                    JSONArray messengerDedicated = messenger.optJSONArray(mContext.getString(R.string.MULTIMESSENGER_field_dedicated_url));
                    // The dedicated URL array is kept as its JSON text rather than parsed. An
                    // absent field becomes an empty string, so the key is still present.
                    tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_dedicated_url), messengerDedicated.toString());
                } else {
                    tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_dedicated_url), "");
                }

                if (messenger.has(mContext.getString(R.string.MULTIMESSENGER_field_javascript))) {
                    JSONArray messengerJavascript = messenger.getJSONArray(mContext.getString(R.string.MULTIMESSENGER_field_javascript));
                    // Every object in the javascript array writes the same three keys, so later
                    // objects overwrite earlier ones and the last object's values remain. An empty
                    // array runs no iterations and leaves all three keys unset.
                    for (int z = 0; z < messengerJavascript.length(); z++) {
                        JSONObject javascript = messengerJavascript.getJSONObject(z);
                        tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_normal), javascript.optString(mContext.getString(R.string.MULTIMESSENGER_field_javascript_normal), mContext.getString(R.string.MULTIMESSENGER_default_javascript_normal)));
                        tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_essential), javascript.optString(mContext.getString(R.string.MULTIMESSENGER_field_javascript_essential), mContext.getString(R.string.MULTIMESSENGER_default_javascript_essential)));
                        tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_web),  javascript.optString(mContext.getString(R.string.MULTIMESSENGER_field_javascript_web), mContext.getString(R.string.MULTIMESSENGER_default_javascript_web)));
                    }
                }else{
                    tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_normal), mContext.getString(R.string.MULTIMESSENGER_default_javascript_normal));
                    tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_essential),  mContext.getString(R.string.MULTIMESSENGER_default_javascript_essential));
                    tempMessenger.put(mContext.getString(R.string.MULTIMESSENGER_field_javascript_web), mContext.getString(R.string.MULTIMESSENGER_default_javascript_web));
                }
                // getString throws when the name is missing, unlike the optString reads above. If
                // a name repeats, the new settings replace the earlier ones but keep the earlier
                // insertion position in the LinkedHashMap.
                messengerList.put(messenger.getString(mContext.getString(R.string.MULTIMESSENGER_field_name)), tempMessenger);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messengerList;
    }


    private String formatUrl(String url) {
        // Appends the resource suffix to any URL that contains the resource name anywhere,
        // including in its path or query. Other URLs are returned unchanged.
        if (url.contains(mContext.getString(R.string.MULTIMESSENGER_whatsapp_name))) {
            return (url + mContext.getResources().getString(R.string.MULTIMESSENGER_wa_url_language));
        } else {
            return url;
        }
    }

}
