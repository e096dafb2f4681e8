/*
 * Prebuilt composable content for the search screen: a title and icon-only contents for clear and
 * back buttons. Each is built once with composableLambdaInstance and cast to a plain composable
 * type, so callers pass it directly as content.
 */
package com.brarevex.activities.home.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

object SearchComposableSingletons {
  /**
   * Every key here differs, so the runtime can tell these instances apart.
   */
  @JvmField
  internal val searchTitle: @Composable () -> Unit = composableLambdaInstance(
    key = -97870266,
    tracked = false,
    block = @Composable {
      // This string comes from material3's own resources rather than the app's R, so its
      // translations come from the library.
      Text(
        text = stringResource(id = androidx.compose.material3.R.string.search_bar_search),
        style = MaterialTheme.typography.titleMedium
      )
    }
  ) as @Composable () -> Unit

  /**
   * Unlike the Home add icons, these icons carry a description, so a screen reader announces them,
   * always in English whatever the device language.
   */
  @JvmField
  internal val clearIcon: @Composable () -> Unit = composableLambdaInstance(
    key = -323427803,
    tracked = false,
    block = @Composable {
      // "Clear" is a fixed English label that accessibility services read aloud.
      Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Clear"
      )
    }
  ) as @Composable () -> Unit

  /**
   * Drawn from Icons.Default, the same set as the Icons.Filled used on Home.
   */
  @JvmField
  internal val backIcon: @Composable () -> Unit = composableLambdaInstance(
    key = -2073742366,
    tracked = false,
    block = @Composable {
      // The back arrow carries a fixed English "Back" label for accessibility services.
      Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Back"
      )
    }
  ) as @Composable () -> Unit

  @JvmField
  internal val secondClearIcon: @Composable () -> Unit = composableLambdaInstance(
    key = 193949733,
    tracked = false,
    block = @Composable {
      // Same icon and label as clearIcon, but a separate instance with its own key.
      Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Clear"
      )
    }
  ) as @Composable () -> Unit
}
