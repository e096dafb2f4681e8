/*
 * Renders a clickable address card showing a lock icon picked from the URL scheme, followed by a
 * cleaned, single-line URL. The text shown comes from getAddressBarUrl: cleanURL first removes the
 * segment query parameter from startpage.com URLs, then removeUrlSchema drops the http or https
 * prefix.
 */
package com.brarevex.activities.home.components

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun AddressBar(modifier: Modifier = Modifier, currentUrl: String, onTap: () -> Unit = {}) {

    Card(
        modifier = modifier.clickable(onClick = onTap),
        shape = MaterialTheme.shapes.small,
        border = BorderStroke(1.dp, Color(0xFFAAAAAA)),
        content = {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Spacer(modifier = Modifier.padding(6.dp))
                    if (currentUrl.startsWith("https://")) {
                        Icon(
                            Icons.Default.Lock,
                            contentDescription = "Secure",
                            tint = Color(0xFF00A500)
                        )
                    } else {
                        // Every other URL, including the view model's default "about:blank", gets
                        // the untinted open lock.
                        Icon(
                            Icons.Default.LockOpen,
                            contentDescription = "Insecure"
                        )
                    }
                    Text(
                        text = currentUrl.getAddressBarUrl(),
                        modifier = Modifier
                            .weight(1f)
                            .padding(6.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            )
        }
    )
}

fun String.cleanURL(): String {
    val uri = Uri.parse(this)

    // A null host, as for "about:blank", is not a match, so the URL comes back unchanged.
    return if(uri.host?.contains("startpage.com") == true) {
        try {
            val parsedURI = Uri.parse(this)

            if (parsedURI != null) {
                // Example: query "q=cats&segment=x&lang=en" becomes "q=cats&lang=en"; with no
                // query the result is empty and the rebuilt URL ends in "?".
                val parameters: String = (parsedURI.query ?: "").split("&").filter { param ->
                    !param.startsWith("segment=")
                }.joinToString("&")

                // The rebuilt URL keeps only scheme, host, path and the filtered query, so any
                // port, user info or fragment is dropped.
                Uri.parse("${parsedURI.scheme}://${parsedURI.host}${parsedURI.path}?$parameters").toString()
            } else {
                this
            }

        } catch (e: Exception) {
            // On any parse failure the original string is returned.
            e.printStackTrace()
            this
        }
    } else {
        this
    }
}

fun String.removeUrlSchema(): String {
    return this.replace("https://", "").replace("http://", "")
}

fun String.getAddressBarUrl(): String {
    return this.cleanURL().removeUrlSchema()
}
