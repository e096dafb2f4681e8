/*
 * A dialog that counts down from three seconds before an interstitial. adCountDownDialog is a
 * ready-made instance whose onDismiss does nothing.
 */
package com.brarevex.activities.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/**
 * The callback is empty, so the countdown ends with no effect, and the dialog stays on screen
 * until the caller stops composing it.
 */
val adCountDownDialog = @Composable {
    AdCountDownDialog {

    }

}

/**
 * Counts three seconds down before an interstitial and then calls onDismiss. The user cannot
 * dismiss it earlier.
 */
@Composable
fun AdCountDownDialog(onDismiss: () -> Unit) {
    val seconds = remember { mutableIntStateOf(3) }
    // The Unit key means the countdown runs once each time the dialog enters composition.
    // Recomposition does not restart it.
    LaunchedEffect(Unit) {
        while (seconds.intValue > 0) {
            delay(1000)
            seconds.intValue--
        }
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {},
        title = { Text("Advertisement") },
        text = { Text("The ad starts in ${seconds.intValue} s") }
    )
}
