/*
 * Turns typed text into a URL to open, and shows a search screen with the search history.
 * preprocessUrlToOpen sorts the text into one of four cases: a special page kept as it is, a bare
 * domain given https, a search-engine query, or a URL returned as typed. Search holds the query
 * text. On the keyboard's Done action it saves the raw text to SearchHistoryRepository on an IO
 * coroutine and passes the processed URL to openUrl. Tapping a saved entry opens it again, and its
 * close icon removes it. SearchDialog shows the same screen inside an AlertDialog, starting with
 * an empty query.
 */
package com.brarevex.activities.home.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brarevex.R
import com.brarevex.activities.home.SearchHistoryItem
import com.brarevex.activities.home.SearchHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Needs both a scheme and a host after parsing. Any exception from parsing gives false, so a bad
 * string is treated as "not a URL" and is not thrown.
 */
fun isValidUrl(url: String): Boolean {
    try {
        val uri = Uri.parse(url)
        return uri.scheme != null && uri.host != null
    } catch (e: Exception) {
        return false
    }
}

fun preprocessUrlToOpen(
    url: String,
    searchEnginePrefix: String = "https://www.google.com/search?q=",
): String {
    // Shadows the parameter, so every check below, including the validity test on the next line,
    // sees the trimmed text.
    val url = url.trim()
    val validUrl = isValidUrl(url)

    // These exact strings are returned before any domain, validity or search check runs, so they
    // are never prefixed or encoded.
    when (url) {
        "about:blank" -> return url
        "chrome://crash" -> return url
        "about:addons" -> return url
        "about:config" -> return url
    }
    // A scheme-less input with dots and no spaces is treated as a domain when its last two labels are at least two characters long
    if (!url.contains("://") && url.contains(".") && !url.contains(" ")) {
        // Splitting on "." yields at least two parts here, because the text contains a dot.
        val split = url.split(".")
        var isValidDomain = split.size >= 2
        for (i in split.size - 2..<split.size) {
            if (split[i].length < 2) {
                isValidDomain = false
                break
            }
        }
        // A failed domain check does not decide the result; the text falls through to the validity
        // and search checks below.
        if (isValidDomain) {
            return "https://$url"
        }
    }

    // Search words are encoded, so "&", "+" and "%" reach the engine as typed.
    if (!validUrl) {
        // For example, "hello world" becomes the prefix followed by "hello%20world".
        return searchEnginePrefix + Uri.encode(url)
    }

    // Reached only by text that parsed with a scheme and a host but has no "://"; it still gets an
    // https prefix.
    if (!url.contains("://")) {
        return "https://$url"
    }

    return url
}

@Composable
@ExperimentalMaterial3Api
fun Search(
    initialQuery: String,
    goBack: () -> Unit,
    openUrl: (String) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps the repository lookup from running again on each recomposition.
    val repository = remember { SearchHistoryRepository.getInstance(context) }
    // Seeded only once, so a later change to initialQuery does not replace what the user has
    // typed.
    val query = remember { mutableStateOf(initialQuery) }

    // Shared by the Done action and the history taps. Only the Done path adds to the history, so
    // reopening an entry does not save it again.
    val onQuery: (String) -> Unit = {
        openUrl(preprocessUrlToOpen(it))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TextField(
                        value = query.value,
                        onValueChange = {
                            query.value = it
                        },
                        modifier = Modifier.height(50.dp),
                        textStyle = MaterialTheme.typography.titleSmall,
                        placeholder = {
                            Text(
                                stringResource(R.string.search),
                                style = MaterialTheme.typography.titleSmall
                            )
                        },
                        trailingIcon = {
                            IconButton(onClick = {
                                query.value = ""
                            }) {
                                Icon(Icons.Default.Close, contentDescription = "Close")
                            }
                        },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                GlobalScope.launch(Dispatchers.IO) {
                                    // Launched in GlobalScope, so the write can outlive this
                                    // screen. It stores the raw typed text, not the processed URL,
                                    // and onQuery runs straight after without waiting for it.
                                    repository.add(query.value)
                                }
                                onQuery(query.value)
                            }
                        ),
                        singleLine = true,
                        maxLines = 1,
                        shape = MaterialTheme.shapes.small,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.White,
                            unfocusedContainerColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent,
                        ),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = goBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Go back",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White,
                )
            )
        },
        content = {
            LazyColumn(
                modifier = Modifier.padding(it),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Both the count and each entry are read from the same searchHistory list, so a
                // removal shows up the next time this list is rebuilt.
                items(repository.searchHistory.value.size) { index ->
                    val entry = repository.searchHistory.value[index]
                    SearchHistoryItem(
                        entry,
                        { onQuery(entry.query) },
                        { repository.remove(entry) }
                    )
                }

                // Kept as a separate trailing item so the empty-history message takes the place of
                // the entries only when the list has none.
                item {
                    if (repository.searchHistory.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.empty_search_history),
                            modifier = Modifier.padding(16.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    )
}

/**
 * The whole row is clickable to reopen the query, while the trailing icon calls onDelete without
 * opening anything.
 */
@Composable
fun SearchHistoryItem(
    item: SearchHistoryItem,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    ListItem(
        headlineContent = {
            Text(
                text = item.query,
                style = MaterialTheme.typography.titleMedium,
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
        trailingContent = {
            IconButton(onClick = onDelete) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Remove from search history"
                )
            }
        },
    )
}

@Composable
@ExperimentalMaterial3Api
fun SearchDialog(onDismiss: () -> Unit, onQuery: (String) -> Unit) {
    // A dismiss request and the back arrow both call onDismiss. onQuery receives the URL already
    // processed by preprocessUrlToOpen, not the raw text.
    AlertDialog(
        onDismissRequest = onDismiss,
        content = {
            Search(
                initialQuery = "",
                goBack = onDismiss,
                openUrl = onQuery,
            )
        },
    )
}
