/*
 * Holds shared, prebuilt composable content for the Home screens: a title text, add icons and
 * several groups of settings switches. Each value is created once through composableLambdaInstance
 * and cast back to the plain composable function type its callers expect. That lets it be passed
 * straight as the content of an IconButton, a Column or a lazy list item. The receiver type
 * decides where a value may be used: ColumnScope groups go inside a Column, and the LazyItemScope
 * one goes inside a lazy list item block.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brarevex.R
import com.brarevex.activities.home.components.MultiMessengerSwitch
import com.brarevex.activities.home.components.NoInteractionSwitch
import com.brarevex.activities.home.components.PreloadTimeSwitch
import com.brarevex.activities.home.components.RequestExactAlarmSwitch
import com.brarevex.activities.home.components.RequestIgnoreBatteryOptimizations
import com.brarevex.activities.home.components.RequestNotificationPolicyAccess
import com.brarevex.activities.home.components.RequestOverlays
import com.brarevex.activities.home.components.RequestUnknownAppsInstall
import com.brarevex.activities.home.components.RequestUsageStats
import com.brarevex.activities.home.components.RequestWriteSettings
import com.brarevex.activities.home.components.SetPasswordSwitch

/**
 * Holds composable lambdas that capture no values, so each is built once and shared across
 * recompositions instead of being allocated again on every call.
 */
object HomeComposableSingletons {
  /**
   * JvmField exposes each instance as a plain static field, so callers read it without a getter.
   */
  @JvmField
  internal val interruptionFilterTitle: @Composable () -> Unit = composableLambdaInstance(
    key = 1335449403,
    tracked = false,
    block = @Composable {
      // Long translations are clipped after two lines instead of growing the title.
      Text(
        text = stringResource(id = R.string.interruption_filter),
        style = MaterialTheme.typography.titleLarge,
        maxLines = 2
      )
    }
  ) as @Composable () -> Unit

  /**
   * HomeItems uses this as the content of the IconButton that opens the messenger list. The key
   * argument identifies the lambda's group to the Compose runtime. tracked = false fits a lambda
   * that, like every value here, captures nothing that could change.
   */
  @JvmField
  internal val addIcon: @Composable () -> Unit = composableLambdaInstance(
    key = -145829074,
    tracked = false,
    block = @Composable {
      // A null description marks the icon as decorative, so accessibility services skip it.
      Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }
  ) as @Composable () -> Unit

  @JvmField
  internal val secondAddIcon: @Composable () -> Unit = composableLambdaInstance(
    key = 659061225,
    tracked = false,
    block = @Composable {
      // Same content as addIcon, but kept as its own instance with its own key.
      Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }
  ) as @Composable () -> Unit

  /**
   * The ColumnScope receiver means this runs as the content of a Column supplied by the caller;
   * the switches take the default Modifier.
   */
  @JvmField
  internal val exactAlarmAndPolicySwitches: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
    key = -1118656621,
    tracked = false,
    block = @Composable fun ColumnScope.() {
      // These two switches are drawn top to bottom in this order inside the caller's Column.
      RequestExactAlarmSwitch()
      RequestNotificationPolicyAccess()
    }
  ) as @Composable ColumnScope.() -> Unit

  /**
   * Combines the preload switch, a heading and five permission rows, each of which opens its own
   * system settings screen.
   */
  @JvmField
  internal val preloadAndPermissionSwitches: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
    key = -655491137,
    tracked = false,
    block = @Composable fun ColumnScope.() {
      PreloadTimeSwitch()
      // The row centers its label vertically before the list of optional permissions.
      Row(
        modifier = Modifier.fillMaxHeight().fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // A fixed English heading, unlike the resource-based titles elsewhere in this object.
        Text(text = "Other available permissions:")
      }
      // The switches below are drawn top to bottom in the order they are listed.
      RequestIgnoreBatteryOptimizations()
      RequestOverlays()
      RequestUsageStats()
      RequestUnknownAppsInstall()
      RequestWriteSettings()
    }
  ) as @Composable ColumnScope.() -> Unit

  /**
   * Holds the password switch together with the two state switches, so one Column shows all three.
   */
  @JvmField
  internal val passwordAndInteractionSwitches: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
    key = -607664563,
    tracked = false,
    block = @Composable fun ColumnScope.() {
      // Password, no-interaction and multi-messenger switches are drawn in this order.
      SetPasswordSwitch()
      // This row and the next keep their on/off value only while composed, as StateSwitch does.
      NoInteractionSwitch()
      MultiMessengerSwitch()
    }
  ) as @Composable ColumnScope.() -> Unit

  /**
   * Wraps only SetPasswordSwitch, so a lazy list can place it as a single item, for example
   * through item(content = setPasswordSwitchItem).
   */
  @JvmField
  internal val setPasswordSwitchItem: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
    key = 582488986,
    tracked = false,
    block = @Composable fun LazyItemScope.() {
      // This is a lazy list item, so it is composed only when it scrolls into view.
      SetPasswordSwitch()
    }
  ) as @Composable LazyItemScope.() -> Unit
}
