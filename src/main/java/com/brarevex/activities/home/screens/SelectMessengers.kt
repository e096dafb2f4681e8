/*
 * Lets the user choose which messengers are active. The lazy column shows a title, then the active
 * messengers, then the inactive ones, all read from the view model's state values, so the list
 * redraws when the view model replaces them. Tapping an inactive row activates it. Tapping an
 * active row moves it one place up, and its delete icon deactivates it. SelectMessengersScreen
 * wraps the list in a scaffold with a back button, and getImgResource picks each row's icon by the
 * messenger's name.
 */
package com.brarevex.activities.home.screens

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.brarevex.R
import com.brarevex.activities.home.HomeViewModel
import com.brarevex.activities.home.Messenger
import com.brarevex.activities.home.moveMessengerUp

/**
 * Rows in both lists are addressed by position, with no key, so every click handler reads the
 * current list at that index when it runs.
 */
@Composable
fun SelectMessengers(modifier: Modifier = Modifier, viewModel: HomeViewModel, header: Boolean = false) {
    val context = LocalContext.current
    LazyColumn (modifier = modifier){
        item {
            // With header true the divider sits above the title; with false it sits below, so
            // exactly one divider touches the title either way.
            if (header) HorizontalDivider()
            Text(
                text = "Intégrer des applications",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(15.dp)
            )
            if (!header) HorizontalDivider()
        }
        item {
            HorizontalDivider()
            Row (modifier = Modifier.padding(10.dp)){
                Text(text = "Sidebar", modifier = Modifier.weight(1f))
                Text(text = "Actuelle")
            }
        }

        // Moving builds a new list and assigns it, rather than mutating in place, so the state
        // value changes and the list recomposes, and moves the tab too; adding and removing go
        // through the view model, which also adds or removes the messenger's tab. The lambdas
        // capture the index from this composition.
        items(viewModel.activeMessengers.value.size) { index ->
            Column {
                // For example, clicking index 2 of [A, B, C] removes C and reinserts it at 1,
                // giving [A, C, B]; clicking index 0 removes A and puts it back at 0, so nothing
                // moves.
                HorizontalDivider()
                // onClick moves the item one place up (the first stays first), onDelete moves it
                // back to the inactive list
                ActiveMessengerItem(item = viewModel.activeMessengers.value[index], onClick = {
                    moveMessengerUp(context, viewModel.activeMessengers.value[index].name)
                    viewModel.activeMessengers.value = viewModel.activeMessengers.value.toMutableList().apply { add(maxOf(index - 1, 0), removeAt(index)) }
                }, onDelete = { viewModel.removeMessenger(viewModel.activeMessengers.value[index]) })
            }
        }
        // A separator row between the two lists; it is always shown, even when either list is
        // empty.
        item {
            HorizontalDivider()
            Row (modifier = Modifier.padding(10.dp)){
                Text(text = "Liste des applications")
            }
        }



        // The click handler only passes the messenger to addActiveMessenger; this screen does not
        // edit either list here, so both lists change only as the view model rewrites them.
        items(viewModel.inactiveMessengers.value.size) { index ->
            Column {
                HorizontalDivider()
                MessengerItem(item = viewModel.inactiveMessengers.value[index], onClick = { viewModel.addActiveMessenger(viewModel.inactiveMessengers.value[index]) })
            }
        }
    }
}


@Composable
fun MessengerItem(item: Messenger, onClick: () -> Unit) {
    ListItem(headlineContent = {
        Text(text = item.name)
    }, modifier = Modifier.clickable(onClick = onClick), supportingContent = {
        Text(text = Uri.parse(item.url).host ?: "")
    }, leadingContent = {
        Image(
            painter = painterResource(id = getImgResource(item.name)),
            contentDescription = item.name
        )
    })
}

/**
 * Same layout as MessengerItem, plus a trailing delete button; the row's click and the button's
 * click run separate callbacks, so deleting does not also move the row.
 */
@Composable
fun ActiveMessengerItem(item: Messenger, onClick: () -> Unit, onDelete: () -> Unit) {
    ListItem(headlineContent = {
        Text(text = item.name)
    }, modifier = Modifier.clickable(onClick = onClick), supportingContent = {
        Text(text = Uri.parse(item.url).host ?: "")
    }, leadingContent = {
        Image(
            painter = painterResource(id = getImgResource(item.name)),
            contentDescription = item.name
        )
    }, trailingContent = {
        IconButton(onClick = onDelete) {
            Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
        }
    })
}

/**
 * Matching is exact and case-sensitive: "gmail" or any unlisted name falls through to the launcher
 * icon, so a new messenger still gets an image without an entry here.
 */
fun getImgResource(name: String): Int {
    return when (name) {
        "Gmail" -> R.drawable.multimessenger_ic_tab_gmail
        "WhatsApp" -> R.drawable.multimessenger_ic_tab_whatsapp
        "Skype" -> R.drawable.multimessenger_ic_tab_skype
        "Threema" -> R.drawable.multimessenger_ic_tab_threema
        "Facebook" -> R.drawable.multimessenger_ic_tab_facebook
        "Twitter" -> R.drawable.multimessenger_ic_tab_twitter
        "Messages" -> R.drawable.multimessenger_ic_tab_androidmessenger
        "T-Online" -> R.drawable.multimessenger_ic_tab_telekommail
        "Yahoo" -> R.drawable.multimessenger_ic_tab_yahoo
        "Telegram" -> R.drawable.multimessenger_ic_tab_telegram
        "WeChat" -> R.drawable.multimessenger_ic_tab_wechat
        "Instagram" -> R.drawable.multimessenger_ic_tab_instagram
        "Wire" -> R.drawable.multimessenger_ic_tab_wire
        "Steam" -> R.drawable.multimessenger_ic_tab_steam
        "9GAG" -> R.drawable.multimessenger_ic_tab_9gag
        "web.de" -> R.drawable.multimessenger_ic_tab_webde
        "gmx.de" -> R.drawable.multimessenger_ic_tab_gmx
        "Discord" -> R.drawable.multimessenger_ic_tab_discord
        else -> R.drawable.multimessenger_ic_launcher
    }
}

/**
 * Needs the opt-in because the Material 3 TopAppBar used here is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectMessengersScreen(viewModel: HomeViewModel, goBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(title = {
                Text(
                    "Settings"
                )
            }, navigationIcon = {goBackIcon(goBack) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary, navigationIconContentColor = Color.White, titleContentColor = Color.White, actionIconContentColor = Color.White))
        },
        content = { paddingValues ->
            run {
                // The scaffold's padding is applied so the list starts below the top bar, and
                // header is left false so the title's divider appears under it.
                SelectMessengers(modifier = Modifier.padding(paddingValues), viewModel = viewModel)
            }
        }
    )
}

@Composable
fun goBackIcon(goBack: () -> Unit) {
    // The button's content is the shared backIcon composable; pressing it only calls goBack.
    IconButton(onClick = goBack, content = SearchComposableSingletons.backIcon)
}
