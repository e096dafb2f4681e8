/*
 * Shows a web browser screen whose state lives in a BrowserViewModel: a top bar with an address
 * bar, back button and menu sits above the web view, a load progress bar and a fullscreen layer.
 * The top bar is left out while the model's fullscreen flag is set. Tapping the address bar sets a
 * local flag that opens SearchDialog, and a URL picked there goes to model.loadUrl.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brarevex.activities.home.components.AddressBar
import com.brarevex.activities.home.components.BrowserViewModel
import com.brarevex.activities.home.components.FullscreenWebView
import com.brarevex.activities.home.components.WebViewBrowser

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Browser(goBack : () -> Unit, initialUrl: String, model: BrowserViewModel) {
    // This runs on every recomposition, so the model always holds the latest initialUrl argument.
    model.initialUrl = initialUrl
    // remember keeps the dialog flag across recompositions only, so it resets when the composable
    // leaves the composition.
    val showSearch = remember { mutableStateOf(false) }

    Scaffold(

        topBar = {
            if (!model.fullscreen.value) {
                // When fullscreen is set, no top bar is composed, so Scaffold gives the content no
                // top padding.
                TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White,
                        actionIconContentColor = Color.White
                    ),
                    title = {
                        AddressBar(
                            currentUrl = model.currentUrl.value,
                            onTap = remember(showSearch) { { showSearch.value = true } }
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = {
                            if (model.canGoBack.value)
                                model.goBack() else {
                                // The model's web history is tried first; the screen is left
                                // through the goBack callback only when the model reports that no
                                // page can go back.
                                goBack()
                            }
                        }) {
                            Icon(
                                tint = Color.White, imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Go back",
                            )
                        }
                    },
                    actions = {
                        IconButton(onClick = {}) {
                            Icon(
                                tint = Color.White,
                                imageVector = Icons.Filled.MoreVert,
                                contentDescription = "Menu"
                            )
                        }
                    }
                )
            }
        },
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(
                        color = Color.Black
                    )
            ) {
                // Entering fullscreen sets the flag first, which also drops the top bar, then
                // attaches the supplied view to the model's frame layout if one exists; exiting
                // clears the flag and removes every child from that layout.
                WebViewBrowser(
                    modifier = Modifier
                        .fillMaxWidth(),
                    model = model,
                    onEnterFullScreen = { view ->
                        model.fullscreen.value = true;
                        model.fullscreenFrameLayout.value?.addView(view);
                    },
                    onExitFullScreen = {
                        model.fullscreen.value = false;
                        model.fullscreenFrameLayout.value?.removeAllViews();
                    }
                )

                // The Box stacks its children in order, so the progress bar overlays the top of
                // the web view and FullscreenWebView, drawn last, sits above both.
                LoadProgress(model = model)
                FullscreenWebView(model = model)

            }
        })

    // The dialog is composed only while the flag is true; both dismissing and choosing a URL set
    // it back to false.
    if(showSearch.value) {
        // The dismiss lambda is remembered against the state object, so recompositions reuse the
        // same instance.
        SearchDialog(remember(showSearch) { { showSearch.value = false } })
        { url ->
            model.loadUrl(url);
            showSearch.value = false
        }
    }
}

@Composable
fun LoadProgress(model: BrowserViewModel) {
    // The bar appears only when progress is strictly between 0 and 1: 0.4 shows a bar 40 percent
    // full, while 0 and 1.0 hide it, so a finished page shows no bar.
    if ((model.loadProgress.floatValue > 0) && (model.loadProgress.floatValue < 1)){
        LinearProgressIndicator(progress = model.loadProgress.floatValue, modifier = Modifier.fillMaxWidth() )
    }
}
