package net.torretia.mtgportal.feature.binders

/** Default per-item lookup for the binder list: always yields no value. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type allows null as the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
