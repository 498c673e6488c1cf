package net.torretia.mtgportal.di

import androidx.compose.runtime.Composable
import net.torretia.mtgportal.core.ui.components.HelpButton

/** Adapte [HelpButton] (Composable paramétré par une clé d'aide) en lambda pour [AppContainer]. */
val helpButtonLambda: (@Composable (String) -> Unit) = { helpKey -> HelpButton(helpKey) }
