/*
 * Declares a serializable value holding one string, type; equal types compare equal.
 */
package net.torretia.mtgportal.navigation

import kotlinx.serialization.Serializable

@Serializable data class BindersRoute(val type: String)
