package net.torretia.mtgportal.scanner.ocr

/**
 * Turns raw OCR lines into [CardReading]s by zone:
 *  * lower-left holds `123/456 R` and the set/language stanza
 *    (`NEO • EN`, `SLD EN`)
 *  * the copyright line (`TM & © 2022 Wizards of the Coast`) carries the
 *    printed year, and is the fallback for the collector number when none
 *    was read lower-left
 *  * the title is the tallest line near the top-left
 */
object CardReadingParser {

    /**
     * Zone bounds are compared with each line's x and y: lower-left means x below LEFT and y above
     * BOTTOM.
     */
    private const val LEFT = 0.35f
    private const val BOTTOM = 0.88f
    private const val TITLE = 0.13f

    /** OCR digit confusions admitted inside a number token. */
    private const val D = "[0-9oOIl|]"

    /**
     * Matches `123/456 R`; the rarity letter is optional.
     */
    private val NUMBER_TOTAL = Regex("^($D{1,4})\\s*/\\s*($D{1,4})(?:\\s+([CURMLTSPB]))?$")
    /**
     * Rarity-first form such as `R 0123`; unlike the other forms it needs 3-4 digits.
     */
    private val RARITY_NUMBER = Regex("^([CURMLTSPB])\\s+($D{3,4})$")
    private val BARE_NUMBER = Regex("^($D{1,4})$")

    private val SET_LANG = Regex("^([A-Z0-9]{3,5})\\s*[•·*.,]?\\s*([A-Z]{2})\\b")

    private val COPYRIGHT = Regex("wizards|coast|©|™|\\binc\\b", RegexOption.IGNORE_CASE)
    private val YEAR = Regex("(?:19|20)\\d{2}")

    private val LANGUAGES = mapOf(
        "EN" to "en", "DE" to "de", "FR" to "fr", "IT" to "it", "ES" to "es", "SP" to "es",
        "PT" to "pt", "JP" to "ja", "JA" to "ja", "KR" to "ko", "KO" to "ko", "RU" to "ru",
        "CS" to "zhs", "CT" to "zht",
    )

    fun parse(lines: List<OcrLine>): CardReading {
        val bottom = lines.filter { it.y > BOTTOM }
        val numbers = mutableListOf<NumberCandidate>()
        var setCode: String? = null
        var language: String? = null
        var rarity: Char? = null
        for (line in bottom.filter { it.x < LEFT }) {
            val text = line.text.trim()
            NUMBER_TOTAL.matchEntire(text)?.let { m ->
                numbers += NumberCandidate(digits(m.groupValues[1]), digits(m.groupValues[2]).toIntOrNull())
                // A later line's rarity replaces an earlier one.
                m.groupValues[3].firstOrNull()?.let { rarity = it }
            }
            RARITY_NUMBER.matchEntire(text)?.let { m ->
                rarity = m.groupValues[1].first()
                numbers += NumberCandidate(digits(m.groupValues[2]))
            }
            BARE_NUMBER.matchEntire(text)?.let { m ->
                numbers += NumberCandidate(digits(m.groupValues[1]))
            }
            // The first line that yields a known language and a code with a letter sets both.
            if (setCode == null) {
                SET_LANG.find(text.uppercase())?.let { m ->
                    val code = m.groupValues[1]
                    LANGUAGES[m.groupValues[2]]?.let { lang ->
                        if (code.any { it.isLetter() }) {
                            setCode = code.lowercase()
                            language = lang
                        }
                    }
                }
            }
        }

        // Copyright line: printed year, and the collector number when none
        // was read in the bottom-left zone.
        val copyright = bottom.filter { COPYRIGHT.containsMatchIn(it.text) }
        if (numbers.isEmpty()) {
            copyright.forEach { numbers += copyrightNumbers(it.text) }
        }
        // The latest year wins, e.g. `1993-2022` gives 2022.
        val year = copyright.flatMap { YEAR.findAll(it.text).map { y -> y.value.toInt() } }
            .maxOrNull()

        // Numbers are deduplicated because the same candidate can come from several lines.
        return CardReading(
            name = titleOf(lines),
            setCode = setCode,
            language = language,
            numbers = numbers.distinct(),
            rarity = rarity,
            year = year,
        )
    }

    /** Candidate `number/total` pairs from the digit run ending a line. Any
     *  of `/1lI|` may stand for the slash, so every split giving 1-3 digits
     *  over 2-3 digits with 1 <= number <= total is kept. */
    internal fun copyrightNumbers(text: String): List<NumberCandidate> =
        Regex("([0-9/|lI]{3,8})\\s*$").find(text)?.groupValues?.get(1)?.let { tail ->
            buildList {
                // Split points leave both sides non-empty, e.g. `51180` yields 5/180 and 51/80,
                // and both are kept.
                for (i in 1 until tail.length - 1) {
                    if (tail[i] !in "/1lI|") continue
                    val number = tail.substring(0, i)
                    val total = tail.substring(i + 1)
                    if (number.length in 1..3 && total.length in 2..3 &&
                        number.all { it.isDigit() } && total.all { it.isDigit() } &&
                        number.toInt() in 1..total.toInt()
                    ) {
                        // Re-rendering strips leading zeros as digits() does, so `07` becomes `7`.
                        add(NumberCandidate(number.toInt().toString(), total.toInt()))
                    }
                }
            }
        }.orEmpty()

    /**
     * Only lines in the top band, left of 0.45 and with at least three letters compete.
     */
    private fun titleOf(lines: List<OcrLine>): String? =
        lines
            .filter { it.y < TITLE && it.x < 0.45f && it.text.count { c -> c.isLetter() } >= 3 }
            .maxByOrNull { it.h }   // tallest glyphs = the title
            ?.text?.trim()

    /** Maps OCR digit confusions to digits and strips leading zeros. */
    internal fun digits(s: String): String =
        s.map { c ->
            when (c) {
                'O', 'o' -> '0'
                'I', 'l', '|' -> '1'
                else -> c
            }
        }.joinToString("").trimStart('0').ifEmpty { "0" }
}
