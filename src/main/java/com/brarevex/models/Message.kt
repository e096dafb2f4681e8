package com.brarevex.models

import java.io.Serializable

/**
 * One new message found in a messenger page, listed under "New Messages" on Home. Serializable so
 * a list of them can travel as an intent extra.
 */
data class Message(val title: String, val status: String, val url: String) : Serializable
