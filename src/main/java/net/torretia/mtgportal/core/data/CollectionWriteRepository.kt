package net.torretia.mtgportal.core.data

import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.torretia.mtgportal.core.network.ApiResult
import net.torretia.mtgportal.core.network.PortalApi
import net.torretia.mtgportal.core.network.dto.AddCardItemDto
import net.torretia.mtgportal.core.network.dto.AddCardsRequest
import net.torretia.mtgportal.core.network.dto.AddCardsResultDto
import net.torretia.mtgportal.core.network.dto.BinderCreateDto
import net.torretia.mtgportal.core.network.dto.BinderNoteDto
import net.torretia.mtgportal.core.network.dto.BinderPatchDto
import net.torretia.mtgportal.core.network.dto.BinderPatchResultDto
import net.torretia.mtgportal.core.network.dto.CollectionRowDto
import net.torretia.mtgportal.core.network.dto.ConfirmExportDto
import net.torretia.mtgportal.core.network.dto.DeckCoverInputDto
import net.torretia.mtgportal.core.network.dto.DeckSettingsInputDto
import net.torretia.mtgportal.core.network.dto.MoveRowsDto
import net.torretia.mtgportal.core.network.dto.MoveRowsResultDto
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.RowPatchResultDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.network.safeCall
import net.torretia.mtgportal.core.network.safeStatus
import net.torretia.mtgportal.scanner.ScanSessionResult
import retrofit2.HttpException

/** Creates and mutates the personal-collection ledger. */
class CollectionWriteRepository(private val api: PortalApi) {
  /** Bumps on every successful mutation and on [noteExternalChange]. */
  private val _changes = MutableStateFlow(0L)
  /**
   * Only ever increases, so each bump is a distinct value that the StateFlow will emit.
   */
  val changes: StateFlow<Long> = _changes.asStateFlow()

  /**
   * Record a change made outside this repository, so [changes] stays the one cross-screen refresh
   * signal.
   */
  fun noteExternalChange() = _changes.update { it + 1 }

  /**
   * Every mutation ends with this, so screens observing changes refresh only after a real write.
   */
  private fun <T> ApiResult<T>.noted(): ApiResult<T> {
    // Only a Success bumps the counter; every error leaves it unchanged.
    if (this is ApiResult.Success) _changes.update { it + 1 }
    return this
  }

  /** Last binder a successful move landed in — the caller takes it once via [takeMoveTarget]. */
  @Volatile private var movedTo: String? = null

  /** Consume the binder a recent successful [patch]/[moveRows] landed in, clearing it. */
  fun takeMoveTarget(): String? = movedTo.also { movedTo = null }

  private fun <T> ApiResult<T>.movedTo(binder: String?): ApiResult<T> {
    // A null binder leaves any earlier unconsumed target in place. An empty name is non-null and
    // is recorded.
    if (this is ApiResult.Success && binder != null) movedTo = binder
    return this
  }

  /**
   * POST one batch. A transient failure ([ApiResult.NetworkError]) is retried up to twice with a
   * growing delay; the same [sessionKey] rides every attempt. Other errors return at once.
   */
  suspend fun addScan(
    scanResult: ScanSessionResult,
    target: BinderTarget,
    condition: String,
    sessionKey: String,
  ): ApiResult<AddCardsResultDto> {
    // Built once, outside the loop, so every retry sends identical items.
    val request = toRequest(scanResult, target, condition)
    var attempt = 0
    while (true) {
      // The same request body and sessionKey go out on every attempt.
      val result = safeCall { api.addCards(request, sessionKey) }
      // Post-increment means attempts 0 and 1 retry and attempt 2 returns, so at most three calls;
      // any result other than NetworkError returns on the first pass.
      if (result !is ApiResult.NetworkError || attempt++ >= 2) return result.withReadableError().noted()
      // Here attempt is already 1 or 2, so the waits are 1 s and then 2 s.
      delay(1_000L * attempt)
    }
  }

  /** Add one copy of the printing with [v]'s variant details into [v]'s binder. */
  suspend fun addOne(setCode: String, collectorNumber: String, v: VariantDto): ApiResult<CollectionRowDto> =
    addCopy(setCode, collectorNumber, v.foil, v.language, v.condition, BinderTarget(v.binderName, v.binderType))

  /** Add exactly 1 copy of the printing to [target]; blank variant fields fall back to defaults. */
  suspend fun addCopy(
    setCode: String,
    collectorNumber: String,
    foil: String,
    language: String,
    condition: String,
    target: BinderTarget,
  ): ApiResult<CollectionRowDto> =
    safeCall {
        // With no binder name the type is sent blank too, so a type never goes without a name.
        val item =
          AddCardItemDto(
            setCode = setCode.lowercase(),
            collectorNumber = collectorNumber,
            quantity = 1,
            foil = foil.ifEmpty { "normal" },
            language = language.ifEmpty { "en" },
            condition = condition.ifEmpty { "near_mint" },
            binderName = target.name,
            binderType = if (target.name.isEmpty()) "" else target.type.ifEmpty { "binder" },
          )
        // A fresh session per copy keeps repeated add-1s separate.
        api.addCards(AddCardsRequest(listOf(item)), UUID.randomUUID().toString()).items.first()
      }
      .withReadableError()
      .noted()

  /**
   * A success records a move target only when the patch sets binderName.
   */
  suspend fun patch(id: Long, dto: RowPatchDto): ApiResult<RowPatchResultDto> =
    safeCall { api.patchRow(id, dto) }
      .withReadableError()
      .movedTo(dto.binderName)
      .noted()

  // ---- Export for Manabox.

  /** What a CSV export returned: its id (echoed by [confirmExport]), the card count, and the CSV bytes. */
  data class Export(val id: Long, val cards: Int, val csv: ByteArray)

  /**
   * Download the collection CSV. The export id comes from the `X-Export-Id` header (missing → the
   * call fails) and the card count from `X-Export-Cards` (missing → 0).
   */
  suspend fun exportForManabox(): ApiResult<Export> =
    safeCall {
      val res = api.exportCollection()
      // The raw Response does not throw on a non-2xx status, so the error is raised here before
      // any header is read.
      if (!res.isSuccessful) throw HttpException(res)
      // A missing or non-numeric id throws inside safeCall, so the whole export fails even though
      // the body arrived.
      val id = res.headers()["X-Export-Id"]?.toLongOrNull() ?: throw IllegalStateException("no export id")
      // A missing or non-numeric count reads as 0.
      val cards = res.headers()["X-Export-Cards"]?.toIntOrNull() ?: 0
      // A missing body yields an empty array rather than a failure.
      Export(id, cards, res.body()?.bytes() ?: ByteArray(0))
    }
      .withReadableError()

  /** Mark export [id] as imported. */
  suspend fun confirmExport(id: Long): ApiResult<ConfirmExportDto> =
    safeCall { api.confirmExport(id) }
      .withReadableError()
      .noted()

  // ---- Binder management: move rows, deck settings and cover, binders.

  /**
   * Move [ids] rows into [target], carrying [quantity] units; a success records [target] for
   * [takeMoveTarget].
   */
  suspend fun moveRows(ids: List<Long>, target: BinderTarget, quantity: Int = 0): ApiResult<MoveRowsResultDto> =
    safeCall { api.moveRows(MoveRowsDto(ids, target.name, target.type, quantity)) }
      .withReadableError()
      .movedTo(target.name)
      .noted()

  /** Set a deck's [format] and commander; a blank [commanderSet] sends no commander. */
  suspend fun setDeckSettings(
    deck: String,
    format: String,
    commanderSet: String = "",
    commanderNumber: String = "",
  ): ApiResult<Unit> =
    safeStatus {
        // When commanderSet is blank, commanderNumber is ignored.
        api.setDeckSettings(
          deck,
          DeckSettingsInputDto(
            format = format,
            commander =
              if (commanderSet.isNotEmpty()) DeckCoverInputDto(commanderSet.lowercase(), commanderNumber)
              else null,
          ),
        )
      }
      .withReadableError()
      .noted()

  /** Create an empty binder named [name] (trimmed) of [type]. */
  suspend fun createBinder(name: String, type: String): ApiResult<Unit> =
    safeStatus { api.createBinder(BinderCreateDto(name.trim(), type)) }
      .withReadableError()
      .noted()

  /** Set binder [name]'s note; returns the server's value. */
  suspend fun setBinderNote(name: String, note: String): ApiResult<BinderNoteDto> =
    safeCall { api.setBinderNote(name, BinderNoteDto(note)) }
      .withReadableError()
      .noted()

  /** Set the card deck [deck] copies its cover from. */
  suspend fun setDeckCover(deck: String, setCode: String, collectorNumber: String): ApiResult<Unit> =
    safeStatus {
        // The set code is lowercased, as in addCopy.
        api.setDeckCover(deck, DeckCoverInputDto(setCode.lowercase(), collectorNumber))
      }
      .withReadableError()
      .noted()

  /** Rename (patch) binder [name]. */
  suspend fun renameBinder(name: String, dto: BinderPatchDto): ApiResult<BinderPatchResultDto> =
    safeCall { api.patchBinder(name, dto) }
      .withReadableError()
      .noted()

  /** Delete binder [name]. */
  suspend fun deleteBinder(name: String): ApiResult<Unit> =
    safeStatus { api.deleteBinder(name) }.withReadableError().noted()

  /** Delete ledger row [id]. */
  suspend fun delete(id: Long): ApiResult<Unit> =
    safeStatus { api.deleteRow(id) }.withReadableError().noted()

  /**
   * Unlike addCopy, toRequest passes the set code and blank fields through as they are, without
   * lowercasing or defaults.
   */
  companion object {
    /**
     * Shape the scanner's results into the add-cards request body; [condition] and the [target]
     * binder apply to every item.
     */
    fun toRequest(
      result: ScanSessionResult,
      target: BinderTarget,
      condition: String,
    ): AddCardsRequest =
      AddCardsRequest(
        items =
          result.items.map { card ->
            AddCardItemDto(
              setCode = card.setCode,
              collectorNumber = card.collectorNumber,
              quantity = card.quantity,
              foil = card.foil,
              language = card.language,
              condition = condition,
              binderName = target.name,
              binderType = if (target.name.isEmpty()) "" else target.type,
            )
          }
      )

    /**
     * Replace an [ApiResult.HttpError]'s JSON `message` with its `error` field; if the body carries
     * an `index`, the 1-based row is appended ("(#3)"). Non-JSON bodies or ones without `error`
     * pass through.
     */
    internal fun <T> ApiResult<T>.withReadableError(): ApiResult<T> {
      if (this !is ApiResult.HttpError) return this
      // A body that isn't JSON, or is JSON but not an object, makes this null and the error passes
      // through unchanged.
      val obj = runCatching { Json.parseToJsonElement(message).jsonObject }.getOrNull() ?: return this
      // Without an `error` field the original message is kept.
      val code = obj["error"]?.jsonPrimitive?.content ?: return this
      val index = obj["index"]?.jsonPrimitive?.content?.toIntOrNull()
      // The server's index is 0-based: index 2 shows as "(#3)". A non-numeric index is dropped and
      // only the code shows.
      return copy(message = if (index != null) "$code (#${index + 1})" else code)
    }
  }
}
