/*
 * Holds the label content for a grant-permission button, with a RowScope receiver so it fits
 * Button content.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarevex.R

object IntroComposableSingletons {
  /**
   * A plain composable lambda, not wrapped in composableLambdaInstance as in the other singleton
   * holders.
   */
  @JvmField
  internal val grantPermissionLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
      // Row content for a button, with the label read from resources so it follows the device
      // locale.
      Text(text = stringResource(id = R.string.grant_permission))
    }
}
