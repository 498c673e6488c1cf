/*
 * Binds a binder to a callback, giving a no-argument action that reports the binder's name.
 */
package net.torretia.mtgportal.feature.decks

import net.torretia.mtgportal.core.network.dto.BinderDto

internal class BinderOpenAction(
    private val onOpen: (String) -> Unit,
    private val dto: BinderDto,
) : () -> Unit {
    override fun invoke() {
        onOpen(dto.name)
    }
}
