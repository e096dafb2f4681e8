/*
 * Helpers that add, remove and reorder messenger tabs through MessengerManager and start
 * MainActivity or SettingsActivity. Every add, remove and move ends with saveMessengers, which
 * writes the current titles and mutes to the app's shared preferences, so the stored state follows
 * each change. FloatingManager's ignore flag is set before either activity is started.
 */
package com.brarevex.activities.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.brarevex.R
import com.brarevex.activities.MainActivity
import com.brarevex.activities.SettingsActivity
import com.brarevex.fragments.MessengerFragment
import com.brarevex.manager.FloatingManager
import com.brarevex.manager.MessengerManager
import com.brarevex.manager.UserManager
import com.brarevex.manager.WebviewManager

private const val TAG = "MessengerUtils"

/**
 * NEW_TASK is needed because context may not be an Activity. The whole map goes to Settings as a
 * JSON string under the "hashmap" extra.
 */
fun openSettings(context: Context, messengersMap: LinkedHashMap<String, LinkedTreeMap<String, String>>) {
    FloatingManager.getInstance().isIgnoreFloating = true
    val intent = Intent(context, SettingsActivity::class.java)
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("hashmap", Gson().toJson(messengersMap))
    context.startActivity(intent)
}

fun saveMessengers(context: Context) {
    val gson = Gson()
    // This is the same preferences file that getSharedPreferences returns, named after the
    // app_name string.
    val sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    // Titles and mutes are stored as JSON. apply() updates memory at once and writes to disk in
    // the background.
    editor.putString("CURRENT_PAGE_TITLES", gson.toJson(MessengerManager.getInstance().pageTitles))
    editor.putString("CURRENT_PAGE_MUTES", gson.toJson(MessengerManager.getInstance().pageMutes))
    editor.apply()
}

fun removeMessenger(context: Context, messengerName: String) {
    // Failures while removing the webview or fragment are printed and ignored, and the lists are
    // saved anyway.
    try {
        WebviewManager.getInstance().removeWebview(messengerName)
        MessengerManager.getInstance().removeFragmentByTitle(messengerName)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    saveMessengers(context)
}

/**
 * Moves the messenger's tab one place up, as Settings' drag does, and saves the order. The first
 * stays first.
 */
fun moveMessengerUp(context: Context, messengerName: String) {
    val index = MessengerManager.getInstance().pageTitles.indexOf(messengerName)
    // With titles [A, B, C], moving C finds index 2 and swap(2, 1) gives [A, C, B]. An unknown
    // name gives -1, so nothing is swapped, yet the order is still saved.
    if (index > 0) MessengerManager.getInstance().swap(index, index - 1)
    saveMessengers(context)
}

fun openMessenger(context: Context, messengerName: String) {
    FloatingManager.getInstance().isIgnoreFloating = true
    FloatingManager.getInstance().closeFloating()
    // Uses the application context with NEW_TASK and CLEAR_TOP, so any activities above an
    // existing MainActivity are cleared.
    val intent = Intent(context.applicationContext, MainActivity::class.java)
    intent.flags =
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    // This action and the ARG_MESSENGER extra tell MainActivity which messenger to open.
    intent.action = "ACTION_OPEN_MESSENGER"
    intent.putExtra("ARG_MESSENGER", messengerName)
    context.startActivity(intent)
}

fun addActiveMessenger(context: Context, messengerName: String, messengersMap: LinkedHashMap<String, LinkedTreeMap<String, String>>){
    // A name that is already a tab returns early, so nothing is added, logged or saved twice.
    if (MessengerManager.getInstance().pageTitles.contains(messengerName)) {
        return
    }
    // A name missing from messengersMap is ignored without any notice.
    val map = messengersMap[messengerName] ?: return
    val frag = MessengerFragment()
    val args = Bundle()
    // The fragment receives the messenger's config map and name as arguments, and the map's image
    // field value is passed on to addFragment.
    args.putSerializable("hashmap", map)
    args.putSerializable("name", messengerName)
    frag.arguments = args
    MessengerManager.getInstance().addFragment(
        frag,
        messengerName,
        map[context.getString(R.string.MULTIMESSENGER_field_image)]
    )
    Log.d(TAG, "addActiveMessenger: messengers: ${MessengerManager.getInstance().count}")
    val params = Bundle()
    params.putString("name", messengerName)
    FirebaseAnalytics.getInstance(context).logEvent("activateMessenger", params)
    saveMessengers(context)
}

fun hasFeature(context: Context, feature: Feature): Boolean {
    val userManager = UserManager.getInstance(context)
    // The when has no else branch, so any new Feature constant needs a case here for the code to
    // compile. Some answers are read from state .value and others from plain properties.
    return when(feature) {
        Feature.adFree -> userManager.adFree.value
        Feature.fontSize -> userManager.isDisplayFontsize
        Feature.lineBreaks -> userManager.isDisplayLinebreak
        Feature.zoom -> userManager.isDisplayZoom
        Feature.passwordProtection -> userManager.displayPasswordProtect.value
    }
}

/**
 * This is the same file saveMessengers writes to, so callers can read back the stored titles and
 * mutes.
 */
fun getSharedPreferences(context: Context): SharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name),
    Context.MODE_PRIVATE)
