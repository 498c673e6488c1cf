/*
 * Binds one set code to onPick as a no-argument click.
 */
package net.torretia.mtgportal.feature.cards

internal class SetPickClick(
    private val onPick: (String) -> Unit,
    private val code: String,
) : () -> Unit {
    override fun invoke() {
        onPick(code)
    }
}
