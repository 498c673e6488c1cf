/*
 * Zero-argument callback that deletes the captured binder by name, filling the deletedText format
 * pattern with that name for the message.
 */
package net.torretia.mtgportal.feature.binders

import net.torretia.mtgportal.core.network.dto.BinderDto

internal class DeleteBinderAction(private val model: BindersViewModel, private val binder: BinderDto, private val deletedText: String) : () -> Unit {
    override fun invoke() {
        model.delete(binder.name, deletedText.format(binder.name))
    }
}
