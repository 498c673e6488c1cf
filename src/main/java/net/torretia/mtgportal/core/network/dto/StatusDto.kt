/*
 * Carries a serializable status snapshot: a running flag, last error, sync times as strings,
 * counts, and nested remote-import, backup and image-mirror statuses.
 */
package net.torretia.mtgportal.core.network.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding a payload that omits keys still succeeds, filling gaps
 * with false, empty strings, zeros or default nested objects.
 */
@Serializable
data class StatusDto(
    val running: Boolean = false,
    val lastError: String = "",
    val setsSyncedAt: String = "",
    val cardsSyncedAt: String = "",
    val collectionCount: Int = 0,
    val cardCount: Int = 0,
    val setCount: Int = 0,
    val remoteImport: RemoteImportStatusDto = RemoteImportStatusDto(),
    val backup: BackupStatusDto = BackupStatusDto(),
    val imageMirror: ImageMirrorStatusDto = ImageMirrorStatusDto(),
)
