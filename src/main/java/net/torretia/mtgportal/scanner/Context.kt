package net.torretia.mtgportal.scanner

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import net.torretia.mtgportal.core.ui.theme.PortalColors

/** The activity behind this context, or null when there is none. */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** The scanner's named colours. */
object MtgColors {
    val ForestGreen = PortalColors.green
}
