package net.torretia.mtgportal.feature.cards

/** Content type function for list items that always yields `null`. */
object CardDetailNoContentType : (Any) -> Any? { override fun invoke(item: Any): Any? = null }
