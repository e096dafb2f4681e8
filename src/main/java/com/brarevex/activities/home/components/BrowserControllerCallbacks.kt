/*
 * Lets the view model drive navigation through an interface instead of the web view type.
 */
package com.brarevex.activities.home.components

/**
 * What BrowserViewModel asks of the page's web view.
 */
interface BrowserControllerCallbacks {
    fun goBack()
    fun onLoadUrl(url: String)
}
