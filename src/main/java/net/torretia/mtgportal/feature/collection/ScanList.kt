package net.torretia.mtgportal.feature.collection

import net.torretia.mtgportal.scanner.ScanSessionResult

/** Formats a scan as "qty Name (SET) number" lines, with " *F*" / " *E*" marking foil / etched cards. */
fun scanAsList(result: ScanSessionResult): String =
    result.items.joinToString("\n") { c ->
        val name = c.name.substringBefore(" // ")
        // Only "foil" and "etched" get a marker; any other finish value, including null, adds
        // nothing.
        val foil = when (c.foil) {
            "foil" -> " *F*"
            "etched" -> " *E*"
            else -> ""
        }
        "${c.quantity} $name (${c.setCode.uppercase()}) ${c.collectorNumber}$foil"
    }
