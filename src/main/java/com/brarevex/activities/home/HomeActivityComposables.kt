package com.brarevex.activities.home

import androidx.compose.runtime.Composable

/**
 * The dialog's callback is empty, so nothing runs when it fires.
 */
val adCountDownDialog = @Composable {
    AdCountDownDialog {

    }

}
