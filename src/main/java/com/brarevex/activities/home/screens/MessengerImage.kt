/*
 * Shows a messenger icon at a fixed 40dp. The drawable resource id comes from getImgResource for
 * the given name, and painterResource then loads it.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun MessengerImage(
    messengerName: String
) {
    Image(
        painterResource(getImgResource(messengerName)),
        contentDescription = null,
        modifier = Modifier
            .size(40.dp)
    )
}
