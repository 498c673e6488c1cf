/*
 * Holds one labelled chart line: its values and its drawing colour.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.ui.graphics.Color

data class LineSeries(
    val label: String,
    val values: List<Double>,
    val color: Color,
)
