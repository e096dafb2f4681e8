/*
 * Turns stored search queries into named links, each query serving as both the label and the
 * source of its URL.
 */
package com.brarevex.activities.home

import android.content.Context
import com.brarevex.activities.home.screens.preprocessUrlToOpen

data class Website(val name: String, val url: String)

/**
 * The sites last searched for, newest first, each with the URL Search would open for it.
 */
fun getTopWebsites(context: Context): List<Website> {
    /**
     * Reads the list as it is at call time.
     */
    return SearchHistoryRepository.getInstance(context).searchHistory.value.map {
        Website(it.query, preprocessUrlToOpen(it.query))
    }
}
