/*
 * Content for the screen that adds messengers: a lazy-list header and a delete icon. Unlike the
 * other holders, these are top-level internal values rather than members of an object, so callers
 * refer to them by name alone.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brarevex.R

/**
 * Header item for the lazy list, with the title padded by 12dp on every side.
 */
internal val addMessengerHeader: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
  key = 1888621479,
  tracked = false,
  block = @Composable fun LazyItemScope.() {
    // The text comes from the app's resources and follows the device language.
    Text(
      text = stringResource(id = R.string.MULTIMESSENGER_settings_add_messenger),
      modifier = Modifier.padding(12.dp),
      style = MaterialTheme.typography.titleMedium
    )
    // The divider separates the header from the messenger items below it.
    Divider()
  }
) as @Composable LazyItemScope.() -> Unit

/**
 * Icon-only content, so whatever button holds it supplies the click and the touch target.
 */
internal val deleteIcon: @Composable () -> Unit = composableLambdaInstance(
  key = -725317018,
  tracked = false,
  block = @Composable {
    // "Delete" is a fixed English label that accessibility services read aloud.
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
  }
) as @Composable () -> Unit
