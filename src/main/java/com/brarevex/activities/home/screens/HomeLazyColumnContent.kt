/*
 * Fills a lazy column with the home screen's rows. Impl keeps the view model and navigation
 * callbacks and passes each only to the rows that use it; the last row takes prebuilt content from
 * HomeComposableSingletons instead.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.brarevex.activities.home.HomeViewModel
import com.brarevex.activities.home.Messenger

fun interface HomeLazyColumnContent : (LazyListScope) -> Unit {
    class Impl(
        private val viewModel: HomeViewModel,
        private val openMessenger: (Messenger) -> Unit,
        private val openMessengers: () -> Unit,
        private val openSearch: () -> Unit,
        private val openUrl: (String) -> Unit,
    ) : HomeLazyColumnContent {
        /**
         * Each item call appends one row, so this call order is the top-to-bottom order on screen.
         */
        override fun invoke(lazyColumn: LazyListScope) {
            lazyColumn.item {
                HomeRecentItem(viewModel, openMessenger)
            }
            lazyColumn.item {
                HomeMessengersItem(viewModel, openMessenger, openMessengers)
            }
            lazyColumn.item {
                HomeSearchItem(openSearch)
            }
            lazyColumn.item {
                // Calls the member extension with this item scope as its receiver.
                HomeLinksGridItem.Impl(viewModel, openUrl).run { invoke() }
            }
            lazyColumn.item(content = HomeComposableSingletons.setPasswordSwitchItem)
        }
    }
}
