/*
 * Runs a two-step first-launch flow: the user picks messengers, then is asked to exempt the app
 * from battery optimization before leaving for home. IntroScreen holds the current step and a flag
 * recording the grant tap, and hands both to IntroScreenContent, which draws the matching step.
 * BatteryOptimization reports its grant tap through a callback that sets that flag. The floating
 * button appears only once a messenger is active or the grant was tapped, and it either moves to
 * the battery step or calls goHome.
 */
package com.brarevex.activities.home.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brarevex.R
import com.brarevex.activities.home.HomeViewModel
import com.brarevex.utilitys.BaseUtility

@Composable
fun IntroScreen(
    viewModel: HomeViewModel,
    goHome: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered without keys, so this is read once when IntroScreen enters composition, and a
    // grant made later in system settings does not change it while the screen stays composed.
    val hasBatteryPermission = remember { BaseUtility.isIgnoringBatteryOptimizations(context) }
    val currentScreen = remember { mutableStateOf<CurrentScreen>(CurrentScreen.Messengers) }

    // Keyed on the step, so it is recomputed on each step change. For example, without permission
    // on Messengers it is false, the label reads "Next" and a tap opens the battery step, where it
    // becomes true and reads "Start". With permission already held, the messenger step goes
    // straight home.
    val isButtonEnabled = remember(currentScreen.value) {
        currentScreen.value == CurrentScreen.BatteryOptimization || hasBatteryPermission
    }

    // Kept here, not in BatteryOptimization, so a tap inside the child step can reveal this
    // screen's floating button.
    val batteryPermissionBtnClicked = remember { mutableStateOf(false) }
    // Recomputed on every recomposition. It hides the button on the messenger step until
    // viewModel.activeMessengers has an entry, and on the battery step until the grant button was
    // tapped.
    val showButton = when (currentScreen.value) {
        CurrentScreen.Messengers -> viewModel.activeMessengers.value.isNotEmpty()
        CurrentScreen.BatteryOptimization -> batteryPermissionBtnClicked.value
    }

    Scaffold(
        floatingActionButton = {
            if (showButton) {
                ElevatedButton(
                    onClick = {
                        if (isButtonEnabled) {
                            goHome()
                        } else {
                            // Only reached from the messenger step, since on the battery step
                            // isButtonEnabled is always true.
                            currentScreen.value = CurrentScreen.BatteryOptimization
                        }
                    },
                    colors = ButtonDefaults.elevatedButtonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = Color.White
                    ),
                    content = {
                        IntroButtonContent(nextScreen = isButtonEnabled)
                    }
                )
            }
        },
        content = { paddingValues ->
            Surface(
                modifier = Modifier.padding(paddingValues),
                content = {
                    IntroScreenContent(currentScreen, viewModel, batteryPermissionBtnClicked)
                }
            )
        }
    )
}

@Composable
fun BatteryOptimization(
    onGrantClicked: () -> Unit
) {
    val context = LocalContext.current
    // Records only that the button was tapped, not that the system granted the exemption. It is
    // set right after the settings screen is opened.
    val isPermissionGranted = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Filled.BatteryChargingFull,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 40.dp)
                .size(50.dp)
        )
        Text(
            text = stringResource(R.string.MULTIMESSENGER_settings_standout_descripton),
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = stringResource(R.string.MULTIMESSENGER_background_messages_subtitle),
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.titleSmall,
        )

        // The button disappears after its first tap, so onGrantClicked fires at most once while
        // this step stays composed.
        if (!isPermissionGranted.value) {
            ElevatedButton(
                onClick = {
                    BaseUtility.openIgnoreBatteryOptimization(context)
                    isPermissionGranted.value = true
                    onGrantClicked()
                },
                modifier = Modifier.padding(36.dp),
                content = { IntroButtonLabel() }
            )
        }
    }
}

enum class CurrentScreen { Messengers, BatteryOptimization }

/**
 * The messenger choice under its title and description, or the battery step, whose grant tap is
 * reported through batteryPermissionBtnClicked.
 */
@Composable
fun IntroScreenContent(
    currentScreen: MutableState<CurrentScreen>,
    viewModel: HomeViewModel,
    batteryPermissionBtnClicked: MutableState<Boolean>
) {
    when (currentScreen.value) {
        CurrentScreen.Messengers -> Column {
            Text(
                text = stringResource(R.string.select_messengers),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = stringResource(R.string.select_messengers_intro_description),
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            SelectMessengers(viewModel = viewModel, header = true)
        }
        // Setting this flag is what makes IntroScreen show its "Start" button on the battery step.
        CurrentScreen.BatteryOptimization -> BatteryOptimization { batteryPermissionBtnClicked.value = true }
    }
}

/**
 * "Start" when the button goes home, "Next" when it leads to the battery step.
 */
@Composable
fun IntroButtonContent(nextScreen: Boolean) {
    Text(text = stringResource(if (nextScreen) R.string.start else R.string.next))
}

@Composable
fun RowScope.IntroButtonLabel() = IntroComposableSingletons.grantPermissionLabel(this)
