/*
 * Turns condition keys into display labels through a case-insensitive table, title-casing any
 * unknown key, and fixes a display order over seven keys.
 */
package net.torretia.mtgportal.core.model

/**
 * MTG listing condition keys and their display labels.
 */
object Condition {
    private val LABEL = mapOf(
        "mint" to "Mint",
        "near_mint" to "Near Mint",
        "excellent" to "Excellent",
        "good" to "Good",
        "light_played" to "Lightly Played",
        "lightly_played" to "Lightly Played",
        "played" to "Played",
        "moderately_played" to "Moderately Played",
        "heavily_played" to "Heavily Played",
        "poor" to "Poor",
        "damaged" to "Damaged",
    )

    /**
     * The moderately played, heavily played, lightly_played and damaged keys are not in this
     * order.
     */
    val ORDER = listOf("mint", "near_mint", "excellent", "good", "light_played", "played", "poor")

    fun label(key: String?): String {
        if (key.isNullOrEmpty()) return ""
        LABEL[key.lowercase()]?.let { return it }
        // Unknown keys: capitalize each word
        return key.replace('_', ' ').split(' ').joinToString(" ") {
            // Unknown keys keep their casing after each first letter, so "very_good" becomes "Very
            // Good".
            it.replaceFirstChar { ch -> ch.uppercase() }
        }
    }
}
