package com.brarevex.activities.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Kept as a composable lambda value so it can be passed where a slot is expected.
 */
val closeAdIcon = @Composable {
    Icon(
        Icons.Default.Close,
        contentDescription = "Close Ad"
    )
}
