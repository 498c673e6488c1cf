/*
 * Zero-argument callback that marks the captured binder as being renamed by writing it into shared
 * Compose state, which recomposes its readers.
 */
package net.torretia.mtgportal.feature.binders

import androidx.compose.runtime.MutableState
import net.torretia.mtgportal.core.network.dto.BinderDto

internal class RenameBinderAction(private val binder: BinderDto, private val renaming: MutableState<BinderDto?>) : () -> Unit {
    override fun invoke() {
        renaming.value = binder
    }
}
