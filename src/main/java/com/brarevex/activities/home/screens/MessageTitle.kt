/*
 * Shows a message's title as plain text.
 */
package com.brarevex.activities.home.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.brarevex.models.Message

@Composable
fun MessageTitle(
    message: Message
) {
    Text(text = message.title)
}
