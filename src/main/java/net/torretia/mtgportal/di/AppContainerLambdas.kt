package net.torretia.mtgportal.di

import androidx.compose.runtime.Composable
import net.torretia.mtgportal.core.ui.components.HelpButton

/** Adapts [HelpButton] (a composable taking a help key) into a lambda for [AppContainer]. */
val helpButtonLambda: (@Composable (String) -> Unit) = { helpKey -> HelpButton(helpKey) }
