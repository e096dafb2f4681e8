/*
 * Shows the home links as a horizontally scrolling grid within one lazy-column item. The invoke
 * member extension needs an item scope as its receiver; Impl passes the view model and URL
 * callback to the grid content.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarevex.activities.home.HomeViewModel

fun interface HomeLinksGridItem {
    @Composable
    fun LazyItemScope.invoke()

    class Impl(
        private val viewModel: HomeViewModel,
        private val openUrl: (String) -> Unit,
    ) : HomeLinksGridItem {
        @Composable
        override fun LazyItemScope.invoke() {
            // In a horizontal grid, Fixed(2) means two rows, so the 200dp height gives each row
            // 100dp.
            LazyHorizontalGrid(
                GridCells.Fixed(count = 2),
                Modifier.height(height = 200.dp).padding(start = 12.dp),
                content = HomeLinksGridContent(viewModel, openUrl),
            )
        }
    }
}
