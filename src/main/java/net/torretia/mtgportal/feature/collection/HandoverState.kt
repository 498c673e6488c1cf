package net.torretia.mtgportal.feature.collection

/** Export handover state: the staged export, busy flag, and message. */
data class HandoverState(
    val pending: PendingExport? = null,
    val busy: Boolean = false,
    val message: String? = null,
)
