package com.brarevex.manager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the password lock as Compose state, so screens recompose when it locks, unlocks or a
 * password gets set.
 */
class PasswordManager private constructor() {
    val isLocked: MutableState<Boolean> = mutableStateOf(false)
    val isPasswordSet: MutableState<Boolean> = mutableStateOf(false)

    fun lock() {
        isLocked.value = true
    }

    fun unlock() {
        isLocked.value = false
    }

    companion object {
        @Volatile
        private var cachedInstance: PasswordManager? = null
        fun getInstance(): PasswordManager {
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: PasswordManager().also { cachedInstance = it }
            }
        }
    }
}
