/*
 * A messenger's name and url; data class equality compares both.
 */
package com.brarevex.activities.home

data class Messenger(val name: String, val url: String)
