/*
 * Draws small statistics charts with Jetpack Compose: a titled card container, ranked horizontal
 * bars, a doughnut with a legend, and a line chart with area fills. Bars and doughnut read a
 * label, numeric value and color from each ChartItem, while the line chart reads a list of values
 * per LineSeries. Callers supply a format function that turns raw numbers into display text. Bar
 * lengths, arc sweeps and line heights are all derived by scaling each value against a maximum,
 * total or min/max range computed once per call.
 */
package net.torretia.mtgportal.core.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.core.ui.theme.PortalColors
import java.util.Locale

/**
 * Ten-color palette exposed for callers; the charts in this file use each item's or series' own
 * color instead.
 */
val CHART_COLORS = listOf(
    Color(0xFF7B5CFF), Color(0xFF4FA8E0), Color(0xFF4DBB6A), Color(0xFFE0743D),
    Color(0xFFC9A24D), Color(0xFFE05656), Color(0xFFC9C9D4), Color(0xFF8A8A94),
    Color(0xFFF0E6C8), Color(0xFFB57BFF)
)

/**
 * The caller's modifier is applied before fillMaxWidth, clip, background and padding, so its size
 * and padding land outside the card background.
 */
@Composable
fun ChartCard(title: String, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(PortalColors.bgCard)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

@Composable
fun RankedBars(items: List<ChartItem>, format: (Double) -> String, labelWidth: Int = 120) {
    // Largest value sets full bar length; an empty list or a largest value of zero or below falls
    // back to 1.0 so the division below never hits zero.
    val max = items.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        for (it in items) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    it.label,
                    modifier = Modifier.width(labelWidth.dp),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // weight(1f) gives the bar track all width left between the fixed-width label and
                // the value text.
                Box(Modifier.weight(1f).height(14.dp)) {
                    // Values 40 and 10 give fractions 1.0 and 0.25; a zero or negative value is
                    // raised to 0.01, so every bar keeps a visible sliver.
                    val fraction = (it.value / max).toFloat().coerceIn(0.01f, 1f)
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(fraction)
                            .clip(RoundedCornerShape(3.dp))
                            .background(it.color),
                    )
                }
                Text(format(it.value), fontSize = 12.sp, color = PortalColors.textDim)
            }
        }
    }
}

@Composable
fun Doughnut(items: List<ChartItem>, format: (Double) -> String) {
    // Falls back to 1.0 when the sum is zero or less, which leaves all sweeps at zero and
    // percentages at 0,0.
    val total = items.sumOf { it.value }.takeIf { it > 0 } ?: 1.0
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Canvas(Modifier.size(120.dp)) {
            // Stroke is 22% of the shorter side, and the arc is inset by half a stroke so the ring
            // stays inside the 120dp canvas.
            val stroke = size.minDimension * 0.22f
            // -90 degrees starts at twelve o'clock; values 3 and 1 give sweeps of 270 and 90, each
            // arc beginning where the previous one ended.
            var start = -90f
            for (it in items) {
                val sweep = (it.value / total * 360.0).toFloat()
                drawArc(
                    color = it.color,
                    startAngle = start,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = Offset(stroke / 2, stroke / 2),
                    size = Size(size.width - stroke, size.height - stroke),
                    style = Stroke(width = stroke),
                )
                start += sweep
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            for (it in items) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(10.dp).clip(CircleShape).background(it.color))
                    Text(it.label, fontSize = 12.sp)
                    // German locale puts a comma in the share, so 1 out of a total of 4 shows as
                    // "25,0 %".
                    Text(
                        "${format(it.value)} · ${"%.1f".format(Locale.GERMANY, it.value / total * 100)} %",
                        fontSize = 11.sp,
                        color = PortalColors.textDim,
                    )
                }
            }
        }
    }
}

@Composable
fun LineChart(xLabels: List<String>, series: List<LineSeries>, format: (Double) -> String) {
    val allValues = series.flatMap { it.values }
    // At least two labels are required because stepX divides by xLabels.size - 1; otherwise
    // nothing is shown.
    if (xLabels.size < 2 || allValues.isEmpty()) return
    val min = allValues.min()
    val max = allValues.max()
    // When every value is equal, the top becomes max + 1 so y() avoids dividing by zero; all
    // values 5 give span 6 and a flat line at the bottom.
    val span = if (max == min) max + 1 else max

    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // Top label shows span, which is max + 1 for flat data.
            Text(format(span), fontSize = 11.sp, color = PortalColors.textDim, modifier = Modifier.weight(1f))
        }
        Canvas(Modifier.fillMaxWidth().height(160.dp)) {
            // Point spacing comes from the label count, not from each series' value count.
            val stepX = size.width / (xLabels.size - 1)
            // Maps min to the bottom and span to the top, since canvas y grows downward; min 0,
            // span 100, height 160 puts 25 at y 120.
            fun y(v: Double): Float = (size.height - ((v - min) / (span - min) * size.height)).toFloat()
            for (s in series) {
                val path = Path()
                s.values.forEachIndexed { i, v ->
                    if (i == 0) path.moveTo(0f, y(v)) else path.lineTo(i * stepX, y(v))
                }
                // Area fill below the line.
                val area = Path().apply {
                    // Copies the line, drops from its last point to the bottom edge, returns to x
                    // 0 and closes, forming the region under the line.
                    addPath(path)
                    lineTo((s.values.size - 1) * stepX, size.height)
                    lineTo(0f, size.height)
                    close()
                }
                // Fill is drawn before the stroke so the line sits on top of its faint area.
                drawPath(area, color = s.color.copy(alpha = 0.12f))
                drawPath(path, color = s.color, style = Stroke(width = 2.dp.toPx()))
            }
        }
        Row(verticalAlignment = Alignment.Top) {
            Text(format(min), fontSize = 11.sp, color = PortalColors.textDim, modifier = Modifier.weight(1f))
        }
        Row(verticalAlignment = Alignment.Top) {
            // Only the first and last x labels are shown, at the left and right ends.
            Text(xLabels.first(), fontSize = 11.sp, color = PortalColors.textDim, modifier = Modifier.weight(1f))
            Text(xLabels.last(), fontSize = 11.sp, color = PortalColors.textDim)
        }
        // Legend, only for more than one series.
        if (series.size > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                for (s in series) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Box(Modifier.size(10.dp).clip(CircleShape).background(s.color))
                        // Shows each series' last value, or just the label and colon when the
                        // series has no values.
                        Text("${s.label}: ${s.values.lastOrNull()?.let(format).orEmpty()}", fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
