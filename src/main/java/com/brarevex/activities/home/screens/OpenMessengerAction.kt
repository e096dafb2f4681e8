/*
 * Wraps a messenger name as a no-argument function. When invoked, it calls openMessenger with a
 * new Messenger built from that name and an empty string.
 */
package com.brarevex.activities.home.screens

import com.brarevex.activities.home.Messenger

class OpenMessengerAction(
    private val openMessenger: (Messenger) -> Unit,
    private val messengerName: String
) : () -> Unit {

    override fun invoke() {
        openMessenger(Messenger(messengerName, ""))
    }
}
