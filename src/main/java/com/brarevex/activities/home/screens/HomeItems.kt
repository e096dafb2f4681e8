/*
 * Composable pieces of the Home screen: the search field, rows for messengers and messages, and
 * sections built from HomeViewModel state. Each section reads the view model's state values while
 * composing, so it recomposes when those values change. Taps go to the callbacks each piece is
 * given rather than navigating by themselves.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brarevex.R
import com.brarevex.activities.home.HomeViewModel
import com.brarevex.activities.home.Messenger
import com.brarevex.models.Message

/**
 * Typing filters Home; the search icon opens the web search instead.
 */
@Composable
fun HomeTextField(value: String, onValueChange: (String) -> Unit, onClick: () -> Unit) {
    // The field is controlled: it shows value and reports edits through onValueChange, and
    // singleLine keeps Enter from adding new lines.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        placeholder = { Text(stringResource(R.string.search)) },
        singleLine = true,
        trailingIcon = {
            IconButton(onClick = onClick) {
                Icon(Icons.Default.Search, contentDescription = "Search the web")
            }
        }
    )
}

@Composable
fun MessengerListItem(searchResult: Messenger, onClick: (Messenger) -> Unit) {
    // The row's click runs OpenMessengerAction, built from onClick and the messenger's name, and
    // the leading image comes from MessengerImage for the same name.
    ListItem(
        headlineContent = { Text(searchResult.name) },
        modifier = Modifier.clickable(onClick = OpenMessengerAction(onClick, searchResult.name)),
        leadingContent = { MessengerImage(searchResult.name) }
    )
}

/**
 * A tap hands the message's url to onClick.
 */
@Composable
fun MessageListItem(searchResult: Message, onClick: (url: String) -> Unit) {
    ListItem(
        headlineContent = { MessageTitle(searchResult) },
        modifier = Modifier.clickable { onClick(searchResult.url) },
        supportingContent = { MessageStatus(searchResult) }
    )
}

/**
 * The messengers that sent messages.
 */
@Composable
fun HomeRecentItem(viewModel: HomeViewModel, openMessenger: (Messenger) -> Unit) {
    Column {
        // Shows one row per key of the messages map, in the map's iteration order; each key
        // becomes a Messenger whose second field is empty.
        viewModel.messages.value.keys.forEach { MessengerListItem(Messenger(it, ""), openMessenger) }
    }
}

@Composable
fun HomeMessengersItem(viewModel: HomeViewModel, openMessenger: (Messenger) -> Unit, openMessengers: () -> Unit) {
    Column {
        viewModel.activeMessengers.value.forEach { MessengerListItem(it, openMessenger) }
        // The add button goes below the active messengers and calls openMessengers.
        IconButton(onClick = openMessengers, content = HomeComposableSingletons.addIcon)
    }
}

@Composable
fun HomeSearchItem(openSearch: () -> Unit) {
    // The value never changes and edits are dropped, so this field stays empty; only its search
    // icon does anything.
    HomeTextField(value = "", onValueChange = {}, onClick = openSearch)
}

/**
 * Returns grid content rather than drawing it. The lambda reads topWebsites when the grid runs it
 * and adds one text button per website, each opening that website's url.
 */
fun HomeLinksGridContent(viewModel: HomeViewModel, openUrl: (String) -> Unit): LazyGridScope.() -> Unit = {
    items(viewModel.topWebsites.value) { website ->
        TextButton(onClick = { openUrl(website.url) }) { Text(website.name) }
    }
}
