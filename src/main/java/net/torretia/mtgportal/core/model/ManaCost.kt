package net.torretia.mtgportal.core.model

/**
 * Parses mana-cost and rules text into symbol tokens for rendering.
 */
object ManaCost {

    /** The inner group of each token match. */
    fun tokens(cost: String?): List<String> =
        TOKEN.findAll(cost.orEmpty()).map { it.groupValues[1] }.toList()

    sealed interface Segment {
        data class Text(val value: String) : Segment
        data class Symbol(val token: String) : Segment
    }

    /** Splits text into alternating text and symbol segments for inline rendering. */
    fun segments(text: String?): List<Segment> {
        val input = text ?: ""
        val out = ArrayList<Segment>()
        var last = 0
        TOKEN.findAll(input).forEach { m ->
            if (m.range.first > last) out.add(Segment.Text(input.substring(last, m.range.first)))
            out.add(Segment.Symbol(m.groupValues[1]))
            last = m.range.last + 1
        }
        if (last < input.length) out.add(Segment.Text(input.substring(last)))
        return out
    }

    private val TOKEN = Regex("\\{([^}]+)\\}")
}
