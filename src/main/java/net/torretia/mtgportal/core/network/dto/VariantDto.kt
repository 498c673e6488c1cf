/*
 * Holds one record's fields as a kotlinx.serialization class, where each default fills any
 * property missing from the decoded input.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Only marketPrice is nullable, so an absent price stays null instead of becoming 0.0 like
 * purchasePrice.
 */
@Serializable
data class VariantDto(
    val id:           Long    = 0,
    val origin:       String  = "",
    val language:     String  = "",
    val foil:         String  = "normal",
    val condition:    String  = "",
    val quantity:     Int     = 0,
    val purchasePrice: Double = 0.0,
    val currency:     String  = "EUR",
    val added:        String  = "",
    val binderName:   String  = "",
    val binderType:   String  = "",
    val marketPrice:  Double? = null
)
