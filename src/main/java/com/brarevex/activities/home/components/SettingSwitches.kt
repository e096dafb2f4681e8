/*
 * Builds the Home settings rows as Material list items with a trailing switch. Permission rows
 * never show as checked. Tapping one starts the system settings screen for its Settings action,
 * and the row itself learns nothing of the outcome. The remaining rows keep a local on/off state
 * in the composition.
 */
package com.brarevex.activities.home.components

import android.content.Intent
import android.provider.Settings
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/**
 * A row whose switch opens the system settings page named by action.
 */
@Composable
private fun RequestSwitch(title: String, action: String, modifier: Modifier) {
    val context = LocalContext.current
    // checked is fixed at false, so the switch stays off after the tap; the only effect is the
    // startActivity call with an implicit intent for action.
    ListItem(
        modifier = modifier,
        headlineContent = { Text(title) },
        trailingContent = {
            Switch(checked = false, onCheckedChange = { context.startActivity(Intent(action)) })
        }
    )
}

/**
 * A row with a switch that holds its own state.
 */
@Composable
private fun StateSwitch(title: String, modifier: Modifier) {
    // remember keeps the value only while this row stays in the composition. Nothing writes it to
    // storage, so it starts at false again when the row is composed anew.
    var checked by remember { mutableStateOf(false) }
    ListItem(
        modifier = modifier,
        headlineContent = { Text(title) },
        trailingContent = { Switch(checked = checked, onCheckedChange = { checked = it }) }
    )
}

/**
 * Each of the following only binds a visible English title to one Settings action constant.
 */
@Composable
fun RequestExactAlarmSwitch(modifier: Modifier = Modifier) =
    RequestSwitch("Exact alarms", Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, modifier)

@Composable
fun RequestNotificationPolicyAccess(modifier: Modifier = Modifier) =
    RequestSwitch("Do not disturb access", Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, modifier)

@Composable
fun RequestIgnoreBatteryOptimizations(modifier: Modifier = Modifier) =
    RequestSwitch("Ignore battery optimizations", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, modifier)

@Composable
fun RequestOverlays(modifier: Modifier = Modifier) =
    RequestSwitch("Display over other apps", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, modifier)

@Composable
fun RequestUsageStats(modifier: Modifier = Modifier) =
    RequestSwitch("Usage access", Settings.ACTION_USAGE_ACCESS_SETTINGS, modifier)

@Composable
fun RequestUnknownAppsInstall(modifier: Modifier = Modifier) =
    RequestSwitch("Install unknown apps", Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, modifier)

@Composable
fun RequestWriteSettings(modifier: Modifier = Modifier) =
    RequestSwitch("Modify system settings", Settings.ACTION_MANAGE_WRITE_SETTINGS, modifier)

/**
 * These three rows differ only in their title; each keeps its own independent state.
 */
@Composable
fun PreloadTimeSwitch(modifier: Modifier = Modifier) = StateSwitch("Preload", modifier)

@Composable
fun NoInteractionSwitch(modifier: Modifier = Modifier) = StateSwitch("No interaction", modifier)

@Composable
fun MultiMessengerSwitch(modifier: Modifier = Modifier) = StateSwitch("Multi messenger", modifier)
