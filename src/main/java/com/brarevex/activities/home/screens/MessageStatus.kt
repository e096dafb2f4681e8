/*
 * Shows a message's status string as plain text.
 */
package com.brarevex.activities.home.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.brarevex.models.Message

@Composable
fun MessageStatus(
    message: Message
) {
    Text(text = message.status)
}
