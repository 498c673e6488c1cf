/*
 * Zero-argument callback that passes the captured binder's name to the onOpen handler when
 * invoked.
 */
package net.torretia.mtgportal.feature.binders

import net.torretia.mtgportal.core.network.dto.BinderDto

internal class OpenBinderAction(private val onOpen: (String) -> Unit, private val binder: BinderDto) :
    () -> Unit {
    override fun invoke() {
        onOpen(binder.name)
    }
}
