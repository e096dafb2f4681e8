/*
 * Builds the home screen as a scaffold with three parts: a top bar with lock and settings actions,
 * an optional closable ad banner at the bottom, and a lazy list filled by homeListContent. The
 * list has two modes, chosen by the view model's search filter text. While the filter holds text,
 * it shows the view model's search results as messenger or message rows. While the filter is
 * empty, it shows a "New Messages" header and rows, then an "Upcoming Events" header and rows.
 * Every tap is passed to a callback given to Home, so the caller decides what opening a messenger,
 * URL, search or settings does.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brarevex.activities.home.ClosableAdBanner
import com.brarevex.activities.home.HomeViewModel
import com.brarevex.activities.home.Messenger
import com.brarevex.activities.home.isLocked
import com.brarevex.activities.home.isPasswordProtectionEnabled
import com.brarevex.manager.PasswordManager
import com.brarevex.manager.UserManager
import com.brarevex.models.Message

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Home(
    viewModel: HomeViewModel,
    openMessengers: () -> Unit,
    openMessenger: (Messenger) -> Unit,
    openSettings: () -> Unit,
    openSearch: () -> Unit,
    openUrl: (url: String) -> Unit,
    onChangePassword: (isUnlock: Boolean) -> Unit,
    onLock: () -> Unit,
    leaveFullscreen: () -> Unit
) {

    val context = LocalContext.current
    // remember keeps the one UserManager instance across recompositions, so getInstance runs only
    // when Home first enters the composition.
    val userManager = remember { UserManager.getInstance(context) }
    // These three values are read only to serve as the remember keys below. The lock-action block
    // reads displayPasswordProtect again itself and uses neither PasswordManager value.
    val passwordManager = userManager.displayPasswordProtect.value
    val lockState = PasswordManager.getInstance().isLocked.value
    val isPasswordSet = PasswordManager.getInstance().isPasswordSet.value
    // Show the lock action when password protection is displayed, enabled and not locked,
    // or when password protection is not displayed at all
    val lockAction = remember(
        passwordManager,
        lockState,
        isPasswordSet
    ){
        (
                (userManager.displayPasswordProtect.value && isPasswordProtectionEnabled(context) && !isLocked(context))
                        ||  !userManager.displayPasswordProtect.value )
    }

    // The Scaffold passes the space taken by the top and bottom bars as paddingValues. The list
    // applies that padding so its first and last rows are not drawn under the bars, and this
    // includes while the banner is shown.
    Scaffold(
        bottomBar = {
            if (viewModel.canLoadAd.value
                && !UserManager.getInstance(context).adFree.value
                && !viewModel.bannerClosed.value) {
                // The banner shows only when all three checks hold: the view model allows ad
                // loading, the user is not ad-free, and the banner has not been closed. Closing it
                // sets bannerClosed, so the condition fails on the next composition and the banner
                // leaves the layout.
                ClosableAdBanner(adUnitId = "YOUR_AD_UNIT_ID",
                    isFullScreen = viewModel.fullScreenOn.value,
                    onClose = {
                        viewModel.bannerClosed.value = true
                        leaveFullscreen()
                    }){
                    // The trailing lambda given to ClosableAdBanner also only calls
                    // leaveFullscreen.
                    leaveFullscreen()
                }
            }
        },
        topBar = {
            TopAppBar(title = { Text("Messengers") }, actions = {
                if (lockAction) {
                    // This action is present only while lockAction is true. The tap itself is
                    // handled by the caller's onLock.
                    IconButton(onClick = onLock) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null
                        )
                    }
                }
                IconButton(onClick = openSettings) {
                    // Unlike the lock action, the settings action is shown in every state.
                    Icon(imageVector = Icons.Filled.Settings,
                        contentDescription = null)
                }
            }, colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                titleContentColor = Color.White,
                actionIconContentColor = Color.White
            ))
        },
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The rows are added inside the LazyColumn's LazyListScope, so the search field, the
            // headers and the data rows all share its 16dp spacing.
            homeListContent(
                viewModel, openMessenger, openMessengers,
                openSearch, openUrl            )
        }
    }
}

/**
 * Tags passed as contentType to the list items. A lazy list reuses an item's composition only for
 * another item with an equal content type, so headers are never recycled into data rows and data
 * rows are never recycled into headers.
 */
object  ContentType {
    const val MESSENGER = "messenger"
    const val MESSAGE  = "message"
    const val HOME  = "home"
    const val UPCOMING_TITLE  = "upcoming title"
    const val UPCOMING_EVENT  = "upcoming events"
    const val NEW_MESSAGES_TITLE  = "new messages title"
    const val NEW_MESSAGES  = "new messages"
}

/**
 * Adds the home list rows to the receiving LazyListScope. It reads searchFilter once per build to
 * pick the mode, so the search field and the sections are never shown at the same time below it.
 */
private fun LazyListScope.homeListContent(
    viewModel: HomeViewModel,
    openMessenger: (Messenger) -> Unit,
    openMessengers: () -> Unit,
    openSearch: () -> Unit,
    openUrl: (url: String) -> Unit,
) {

    // The search field is always the first row. Typing writes the text straight into
    // viewModel.searchFilter, and the next build reads that text to choose the mode. For example,
    // the first typed character switches the list from the sections to the search results.
    item(contentType = ContentType.HOME) {
        HomeTextField(
            value = viewModel.searchFilter.value,
            onValueChange = { viewModel.searchFilter.value = it },
            onClick = openSearch
        )
    }
    // Any non-empty filter, even a single space, selects search mode.
    if (viewModel.searchFilter.value.isNotEmpty()) {
        // Results keep the view model's order. These items have no key or content type, so the
        // list tells them apart only by their position. A result that is neither a Messenger nor a
        // Message adds no row.
        for (result in viewModel.searchResults.value) {
            when (result) {
                is Messenger -> item {
                    // This 6dp spacer adds to the list's 16dp spacing, so neighbouring result rows
                    // sit 22dp apart.
                    Spacer(modifier = Modifier.height(6.dp))
                    MessengerListItem(
                        searchResult = result,
                        onClick = openMessenger
                    )
                }

                is Message -> item {
                    Spacer(modifier = Modifier.height(6.dp))
                    MessageListItem(
                        searchResult = result,
                        onClick = openUrl
                    )
                }
            }
        }
    } else {

        /// New Messages
        item(contentType = ContentType.NEW_MESSAGES_TITLE) {
            // The 8dp spacer plus the 16dp list spacing puts 24dp above the header card.
            Spacer(modifier = Modifier.height(8.dp))
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 5.dp,
                            bottom = 5.dp,
                            start = 16.dp,
                            end = 16.dp
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Email,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterVertically)
                    )
                    // weight(1f) makes the title take all the width the icon and button leave
                    // free, which pushes the arrow button to the end of the row. A title too long
                    // for that space is cut to one line with an ellipsis.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "New Messages",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Spacer(modifier = Modifier.width(8.dp))
                    // The arrow button opens the messengers screen through openMessengers.
                    IconButton(
                        modifier = Modifier.size(36.dp),
                        onClick = { openMessengers.invoke() },
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = MaterialTheme.colorScheme.secondary,
                            contentColor = MaterialTheme.colorScheme.onSecondary
                        )
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "View All Messages",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            }
        }
        // Each message row is keyed by its url. Lazy-list keys must be unique across the whole
        // list, so two messages with the same url make the list throw.
        items(
            items = viewModel.newMessages.value.data,
            contentType = { it ->
                ContentType.NEW_MESSAGES
            },
            key = { it.url }
        ) {
            Spacer(modifier = Modifier.height(6.dp))
            MessageListItem(
                searchResult = it,
                onClick = openUrl
            )
        }

        // Upcoming Events
        item(contentType = ContentType.UPCOMING_TITLE) {
            Spacer(modifier = Modifier.height(8.dp))
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 5.dp,
                            bottom = 5.dp,
                            start = 16.dp,
                            end = 16.dp
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.DateRange,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterVertically)
                    )
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "Upcoming Events",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // This arrow button also calls openMessengers, the same callback as the New
                    // Messages header.
                    IconButton(
                        modifier = Modifier.size(36.dp),
                        onClick = { openMessengers.invoke() },
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = MaterialTheme.colorScheme.secondary,
                            contentColor = MaterialTheme.colorScheme.onSecondary
                        )
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "View All Upcoming Events",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            }
        }
        // Events are keyed by name, and these keys share one key space with the message urls
        // above. An event name equal to a message url therefore counts as a duplicate key.
        items(
            items = viewModel.upcomingEvents.value.data,
            contentType = { it  ->
                ContentType.UPCOMING_EVENT
            },
            key = { it.name }
        ) {
            // No spacer is added here, so event rows are separated only by the list's 16dp
            // spacing. A tap passes the event object to openMessenger.
            MessengerListItem(searchResult = it, onClick = openMessenger)
        }
    }
}

@Composable
fun DebugToggleFullscreen() {
}
