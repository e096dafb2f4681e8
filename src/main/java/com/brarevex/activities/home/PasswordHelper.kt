/*
 * Keeps the password-lock settings in shared preferences and opens the screens that create or
 * check a pattern. Protection counts as on only when both stored keys agree. isLocked also needs
 * PasswordManager's runtime lock flag, so a stored lock holds only until PasswordManager unlocks.
 * Disabling writes both keys and resets PasswordManager in the same call.
 */
package com.brarevex.activities.home

import android.content.Context
import android.content.Intent
import com.brarevex.R
import com.brarevex.activities.password.CreatePasswordActivity
import com.brarevex.activities.password.InputPasswordActivity
import com.brarevex.manager.PasswordManager

/**
 * On only when the switch is stored on and a pattern other than "0" is stored, as MainActivity reads it.
 */
fun isPasswordProtectionEnabled(context: Context): Boolean {
    val prefs = getSharedPreferences(context)
    // Example: switch true with pattern "0" gives false, and so does switch false with any
    // pattern.
    return prefs.getBoolean(context.getString(R.string.MULTIMESSENGER_shpref_password), false) &&
            prefs.getString(context.getString(R.string.MULTIMESSENGER_shpref_password_value), "0") != "0"
}

/**
 * Short-circuits, so PasswordManager is not consulted while protection is off.
 */
fun isLocked(context: Context): Boolean =
    isPasswordProtectionEnabled(context) && PasswordManager.getInstance().isLocked.value

/**
 * Stores "0" as the pattern, the value that counts as no password, and unlocks.
 */
fun disablePasswordProtection(context: Context) {
    getSharedPreferences(context).edit()
        .putString(context.getString(R.string.MULTIMESSENGER_shpref_password_value), "0")
        .putBoolean(context.getString(R.string.MULTIMESSENGER_shpref_password), false)
        .apply()
    // The preference write by apply is asynchronous, but these in-memory flags change at once, so
    // isLocked returns false right after this call.
    PasswordManager.getInstance().isPasswordSet.value = false
    PasswordManager.getInstance().unlock()
}

/**
 * NEW_TASK, as in openSettings, lets a context that is not an Activity open it too.
 */
fun openCreatePasswordActivity(context: Context) {
    val intent = Intent(context, CreatePasswordActivity::class.java)
    // setFlags replaces any flags already on the intent rather than adding to them.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * The input screen locks at once and unlocks on the stored pattern; remove goes along as an extra.
 */
fun openInputPasswordActivity(context: Context, remove: Boolean) {
    val intent = Intent(context, InputPasswordActivity::class.java)
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("remove", remove)
    context.startActivity(intent)
}
