/*
 * Click callback that passes its fixed day count to onDays.
 */
package net.torretia.mtgportal.feature.dashboard

internal class MoversDayClick(
    private val onDays: (Int) -> Unit,
    private val dayCount: Int,
) : () -> Unit {
    override fun invoke() {
        onDays(dayCount)
    }
}
