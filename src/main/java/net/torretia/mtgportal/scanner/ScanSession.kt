package net.torretia.mtgportal.scanner

import net.torretia.mtgportal.scanner.catalog.Printing
import net.torretia.mtgportal.scanner.match.Match

/**
 * Pure "scan mode": turns the live stream of frame captures into the unique cards the user
 * wants to add — no matter how many frames each card is held in view.
 *
 *  - stability: a card name is accepted only after it has appeared in at least [votes] of the
 *    last [window] frames. Null matches also occupy a slot in the window.
 *  - repeats: while the accepted name stays in the window, further reads of it are not added
 *    again; they only go to the correction path.
 *  - dedup: each accepted read of an already-listed printing bumps its quantity.
 *  - correction: a repeat read can change only the most recently added new entry, and only
 *    when it is more confident and resolves to a different printing. The entry is corrected
 *    in place (quantity preserved), or merged into an existing entry of that printing.
 */
class ScanSession(
  private val window: Int = 3,
  private val votes: Int = 2,
) {
  private val recent = ArrayDeque<String?>()
  private var lastAccepted: String? = null
  /** Id of the most recently added new entry that may still be corrected; null otherwise. */
  private var correctable: Long? = null
  private var nextId = 1L

  /** Newest entry first. */
  var items: List<SessionItem> = emptyList()
    private set

  /**
   * Feed one frame's match. Returns the card accepted by *this* call (a new entry or a +1 bump),
   * or null when nothing changed.
   */
  fun offer(match: Match?, language: String?, foil: String = "normal"): SessionItem? {
    val name = match?.printing?.name
    recent.addLast(name)
    // With the defaults (window 3, votes 2), a name must appear in 2 of the last 3 frames before
    // it is accepted.
    while (recent.size > window) recent.removeFirst()
    // The accepted card has left the window: forget it and stop allowing corrections.
    val accepted = lastAccepted
    // This is checked after trimming, so an accepted card that drops out is forgotten on the same
    // frame.
    if (accepted != null && recent.none { it == accepted }) {
      lastAccepted = null
      correctable = null
    }
    // Null reads have already taken a window slot above, so gaps still push older reads out.
    if (match == null || name == null) return null

    // This comes after the reset, so a card that left the window and returns is voted in again and
    // bumped.
    if (name == lastAccepted) {
      correct(match) // repeat of the accepted card: only a correction may apply
      return null
    }

    // A different card must hold the window itself before anything is committed.
    if (recent.count { it == name } < votes) return null

    lastAccepted = name
    // An unknown language is listed as "en".
    return add(match, language ?: "en", foil)
  }

  private fun add(match: Match, language: String, wantedFoil: String): SessionItem {
    val finish = match.printing.finishFor(wantedFoil)
    // The dedup key is printing, language and the resolved finish, not the requested one.
    val existing = items.firstOrNull {
      it.printing.i == match.printing.i && it.language == language && it.foil == finish
    }
    val item = existing?.copy(quantity = existing.quantity + 1)
      ?: SessionItem(
        id = nextId++,
        printing = match.printing,
        alternatives = match.alternatives,
        source = match.source,
        confidence = match.confidence,
        language = language,
        foil = finish,
      )
    // Only a NEW entry may be corrected; bumping an existing card must not re-arm corrections.
    correctable = if (existing == null) item.id else null
    // A bumped entry moves to the front, which keeps the list newest first.
    items = listOf(item) + items.filter { it.id != item.id }
    return item
  }

  /**
   * Re-read of the accepted card. Applies only to the entry that was just added (correctable),
   * and only when the new read is more confident and names a different printing.
   *
   * The entry is corrected IN PLACE, keeping its id and quantity. If that printing is already
   * listed as its own entry with the same language and finish, the two merge (quantities
   * summed) instead.
   */
  private fun correct(match: Match) {
    val id = correctable ?: return
    val current = items.firstOrNull { it.id == id } ?: return
    // Equal confidence never replaces the current read.
    if (match.confidence <= current.confidence ||
      match.printing.i == current.printing.i
    ) return

    val existing = items.firstOrNull {
      it.id != id &&
        it.printing.i == match.printing.i &&
        it.language == current.language &&
        it.foil == current.foil
    }
    if (existing != null) {
      // The merged entry keeps the existing id and moves to the front. The corrected entry's id
      // disappears, so correction ends.
      items = listOf(existing.copy(quantity = existing.quantity + current.quantity)) +
        items.filter { it.id != id && it.id != existing.id }
      correctable = null
      return
    }

    update(id) {
      it.copy(
        printing = match.printing,
        alternatives = (listOf(it.printing) + match.alternatives)
          .filter { alt -> alt.i != match.printing.i }
          .distinctBy { alt -> alt.i },
        source = match.source,
        confidence = match.confidence,
        foil = match.printing.finishFor(it.foil),
      )
    }
  }

  /** Manual add. Always inserted, never subject to stability voting. */
  fun addManual(
    printing: Printing,
    alternatives: List<Printing>,
    language: String = "en",
    foil: String = "normal",
  ): SessionItem {
    // This still goes through add, so a listed printing is bumped rather than duplicated.
    return add(Match(printing, 1f, MatchSource.MANUAL, alternatives), language, foil)
  }

  fun update(id: Long, change: (SessionItem) -> SessionItem) {
    items = items.map { if (it.id == id) change(it) else it }
  }

  fun remove(id: Long) {
    items = items.filter { it.id != id }
  }

  fun result(): ScanSessionResult =
    ScanSessionResult(items.map { it.toScannedCard() })
}
