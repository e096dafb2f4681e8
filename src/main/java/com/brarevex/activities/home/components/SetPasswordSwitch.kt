/*
 * Shows a settings row with a switch for password protection, whose state comes from
 * isPasswordProtectionEnabled. OnLifecycleEvent connects a Compose call site to the host
 * lifecycle, so the switch reads that state again on every resume, such as after returning from a
 * password screen. Turning the switch on opens the create-password screen when
 * userManager.displayPasswordProtect is true and the input-password screen otherwise. Turning it
 * off disables protection at once.
 */
package com.brarevex.activities.home.components

import android.content.Context
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brarevex.R
import com.brarevex.activities.home.disablePasswordProtection
import com.brarevex.activities.home.isPasswordProtectionEnabled
import com.brarevex.activities.home.openCreatePasswordActivity
import com.brarevex.activities.home.openInputPasswordActivity
import com.brarevex.manager.UserManager

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // Lets the observer, created once per lifecycle owner, always call the newest onEvent lambda
    // without being registered again.
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Keyed on the owner, so if LocalLifecycleOwner changes, the observer is removed from the old
    // lifecycle and added to the new one.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }

        lifecycle.addObserver(observer)

        // Removing the observer here stops it from outliving this composition.
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun SetPasswordSwitch(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val userManager = remember { UserManager.getInstance(context) }

    // Read once when first composed; after that it changes only through the switch or a resume
    // refresh.
    var isPasswordEnabled by remember { mutableStateOf(isPasswordProtectionEnabled(context)) }

    // Refresh the switch state every time the screen is resumed, since the password may have changed elsewhere.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isPasswordEnabled = isPasswordProtectionEnabled(context)
            }
            else -> {}
        }
    }

    ListItem(
        modifier = modifier,
        headlineContent = {
            Text(stringResource(R.string.display_set_password))
        },
        supportingContent = {
            if (!userManager.displayPasswordProtect.value) {
                Text("Premium")
            }
        },
        leadingContent = {
            Icon(
                painter = painterResource(R.drawable.security),
                contentDescription = null,
            )
        },
        trailingContent = {
            Switch(
                checked = isPasswordEnabled,
                onCheckedChange = {
                    if (it) {
                        // The switch turns on before the create-password screen finishes; the next
                        // ON_RESUME replaces this with the stored value.
                        if (userManager.displayPasswordProtect.value) {
                            isPasswordEnabled = true
                            openCreatePasswordActivity(context)
                        } else {
                            // Local state is left off here; the switch shows on only if a later
                            // resume reads protection as enabled.
                            openInputPasswordActivity(context, true)
                        }
                    } else {
                        // Turning off needs no password and updates the switch and storage
                        // together.
                        isPasswordEnabled = false
                        disablePasswordProtection(context)
                    }
                }
            )
        }
    )
}
