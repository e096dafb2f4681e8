/*
 * Keeps a newest-first list of search queries as observable Compose state and mirrors every change
 * into shared preferences as JSON. One instance is shared through getInstance. add and remove
 * replace the whole list and then save it.
 */
package com.brarevex.activities.home

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson

data class SearchHistoryItem(val query: String)

/**
 * Queries typed into Search, newest first, kept as JSON in the app's preferences. A repeated query
 * moves to the top instead of being listed twice.
 */
class SearchHistoryRepository private constructor(private val preferences: SharedPreferences) {
    /**
     * Read once at construction; a missing key parses as the empty array "[]".
     */
    val searchHistory: MutableState<List<SearchHistoryItem>> = mutableStateOf(
        Gson().fromJson(preferences.getString(KEY, "[]"), Array<SearchHistoryItem>::class.java).toList()
    )

    @Synchronized
    fun add(query: String) {
        // Example: history [b, a] with add("a") gives [a, b].
        searchHistory.value = listOf(SearchHistoryItem(query)) + searchHistory.value.filter { it.query != query }
        save()
    }

    @Synchronized
    fun remove(item: SearchHistoryItem) {
        // Removes the first item equal to item; data-class equality compares only query.
        searchHistory.value -= item
        save()
    }

    private fun save() {
        preferences.edit().putString(KEY, Gson().toJson(searchHistory.value)).apply()
    }

    companion object {
        private const val KEY = "SEARCH_HISTORY"
        private var instance: SearchHistoryRepository? = null

        @Synchronized
        fun getInstance(context: Context): SearchHistoryRepository {
            return instance ?: SearchHistoryRepository(getSharedPreferences(context)).also { instance = it }
        }
    }
}
