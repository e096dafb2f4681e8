/*
 * Wraps Compose content in a Material 3 theme built from the app's colour resources.
 */
package com.brarevex.activities.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.brarevex.R

/**
 * Material 3 theme of the Compose screens, in the app's primary and accent colours.
 */
@Composable
fun BrarevexTheme(content: @Composable () -> Unit) {
    // Always the light scheme: only primary and secondary come from resources, and every other
    // role keeps Material's light defaults.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colorResource(R.color.colorPrimary),
            secondary = colorResource(R.color.colorAccent)
        ),
        content = content
    )
}
