/*
 * Mirrors one boolean shared preference as Compose state that is read once at construction. set
 * saves the value with apply and updates the state immediately, so readers see the new value at
 * once.
 */
package com.brarevex.manager.billing

import android.content.SharedPreferences
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

class StoredBoolState(
    private val prefs: SharedPreferences,
    private val key: String,
    defaultValue: Boolean = false
) {
    private val mState = mutableStateOf(prefs.getBoolean(key, defaultValue))
    val state: State<Boolean> = mState

    fun set(value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
        mState.value = value
    }
    fun toggle(){
        set(!state.value)
    }
    fun get(): Boolean{
        return state.value
    }
}
