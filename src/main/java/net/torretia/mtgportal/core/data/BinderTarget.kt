package net.torretia.mtgportal.core.data

/**
 * Where cards go: a binder, list or deck by [name] and [type]. An empty [name] means no binder.
 */
data class BinderTarget(val name: String, val type: String = "")
