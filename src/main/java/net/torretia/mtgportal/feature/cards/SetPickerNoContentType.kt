/*
 * Content-type function returning null for every item passed in.
 */
package net.torretia.mtgportal.feature.cards

object SetPickerNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
