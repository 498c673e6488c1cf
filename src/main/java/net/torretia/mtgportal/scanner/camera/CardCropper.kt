package net.torretia.mtgportal.scanner.camera

import kotlin.math.abs
import kotlin.math.hypot

object CardCropper {

    /**
     * Finds a card whose borders lie near the guide. Returns null when more
     * than one side cannot be located or no combination has card proportions.
     */
    fun find(gray: ByteArray, w: Int, h: Int, guide: Box): Quad? {
        // The band's half-width is 16 % of the guide width but never below 4 px. For example, a
        // 600 px guide searches 96 px either side of each edge.
        val band = (guide.width * BAND).toInt().coerceAtLeast(PER_SIDE)
        val left = candidates(gray, w, h, guide, band, vertical = true, guide.left)
        val right = candidates(gray, w, h, guide, band, vertical = true, guide.right)
        val top = candidates(gray, w, h, guide, band, vertical = false, guide.top)
        val bottom = candidates(gray, w, h, guide, band, vertical = false, guide.bottom)
        val midX = (guide.left + guide.right) / 2f
        val midY = (guide.top + guide.bottom) / 2f

        // At most one side may be missing; it is then inferred from the
        // opposite side and the card ratio.
        val missing = listOf(left, right, top, bottom).count { it.isEmpty() }
        if (missing > 1) return null

        var best: Quad? = null
        var bestScore = Float.NEGATIVE_INFINITY
        // An empty side is replaced by a single null so the loops still run. At most 4^4 = 256
        // combinations are tried.
        for (l in left.ifEmpty { listOf(null) }) {
            for (r in right.ifEmpty { listOf(null) }) {
                for (t in top.ifEmpty { listOf(null) }) {
                    for (b in bottom.ifEmpty { listOf(null) }) {
                        val lv: Line
                        val rv: Line
                        val th: Line
                        val bh: Line
                        when {
                            // Only one side can be null, so t and b exist here. The height at the
                            // guide centre times the ratio gives the shift, e.g. 880 px tall → 630
                            // px wide.
                            l == null || r == null -> {
                                val width = (b!!.at(midX) - t!!.at(midX)) * GuideFrame.CARD_RATIO
                                if (l != null) {
                                    lv = l; rv = l.shift(width); th = t; bh = b
                                } else {
                                    rv = r!!; lv = r.shift(-width); th = t; bh = b
                                }
                            }

                            // l and r are both present here. Dividing by the ratio gives the
                            // shift, e.g. 630 px apart → 880 px.
                            t == null || b == null -> {
                                val width = (r.at(midY) - l.at(midY)) / GuideFrame.CARD_RATIO
                                if (t != null) {
                                    th = t; bh = t.shift(width); lv = l; rv = r
                                } else {
                                    bh = b!!; th = b.shift(-width); lv = l; rv = r
                                }
                            }

                            else -> { lv = l; rv = r; th = t; bh = b }
                        }
                        val quad = Quad(
                            cross(lv, th), cross(rv, th), cross(rv, bh), cross(lv, bh)
                        )
                        val shape = shape(quad, guide) ?: continue
                        // Inferred sides are left out, so they neither block the strong bonus nor
                        // change the average.
                        val sides = listOfNotNull(l, r, t, b)
                        // Rectangles built only from strong edges are strongly preferred.
                        val allStrong = sides.all { it.score >= STRONG_EDGE }
                        // The bonus outranks any area term (60–160 after the shape filter), and
                        // area outranks the edge average, which only separates near ties.
                        val score = (if (allStrong) 1000f else 0f) +
                            shape.area * 100f +
                            sides.map { it.score }.average().toFloat() * 0.1f
                        if (score > bestScore) {
                            bestScore = score; best = quad
                        }
                    }
                }
            }
        }
        return best
    }

    /**
     * The strongest lines near one side of the guide, at most [PER_SIDE] of
     * them, kept apart from each other.
     */
    private fun candidates(
        gray: ByteArray, w: Int, h: Int,
        g: Box, roughTolerance: Int, vertical: Boolean, guess: Float,
    ): List<Line> {
        // Minimum distance between the midpoints of two kept candidates.
        val separation = SEPARATION * g.width

        val from: Float; val to: Float; val len: Int
        // Only the middle 80 % of the guide is sampled, leaving out the corners. For vertical
        // lines, a and b are x positions and len is the image width.
        if (vertical) { from = g.top + g.height * 0.1f; to = g.bottom - g.height * 0.1f; len = w }
        else { from = g.left + g.width * 0.1f; to = g.right - g.width * 0.1f; len = h }

        // Every start and end offset within the band around the guess is scored.
        val lo = (guess.toInt() - roughTolerance).coerceAtLeast(1)
        // Offsets stay within 1..len-2 so score can read one pixel on either side.
        val hi = (guess.toInt() + roughTolerance).coerceAtMost(len - 2)
        // A band lying off the image gives no candidates, and that side counts as missing.
        if (hi <= lo) return emptyList()
        val n = hi - lo + 1

        // Index ai*n+bi holds the line from lo+ai to lo+bi. A 96 px band gives n = 193, so 37 249
        // lines are scored.
        val scores = FloatArray(n * n)
        for (ai in 0 until n) for (bi in 0 until n) {
            scores[ai * n + bi] = score(gray, w, h, vertical, (lo + ai).toFloat(), (lo + bi).toFloat(), from, to)
        }

        val byStrength = scores.indices.sortedByDescending { scores[it] }
        val kept = mutableListOf<Line>()
        for (i in byStrength) {
            // Scores are sorted descending, so the first one under MIN_EDGE ends the search.
            if (scores[i] < MIN_EDGE || kept.size == PER_SIDE) break
            val a = (lo + i / n).toFloat(); val b = (lo + i % n).toFloat()
            // Only midpoints are compared, so a tilted line crossing a kept one near its middle is
            // rejected too. A 600 px guide needs 15 px spacing.
            if (kept.any { abs((it.a + it.b) / 2f - (a + b) / 2f) < separation }) continue
            kept.add(Line(vertical, a, b, from, to, score = scores[i]))
        }
        return kept
    }

    /** Average edge strength along the segment, sampled two pixels at a time. */
    private fun score(
        g: ByteArray, w: Int, h: Int, vertical: Boolean,
        a: Float, b: Float, from: Float, to: Float,
    ): Float {
        var sum = 0; var n = 0
        var t = from
        while (t <= to) {
            // p stays between a and b because t never passes to.
            val p = (a + (b - a) * (t - from) / (to - from)).toInt()
            val v = t.toInt()
            // This is a central difference across the line: left and right neighbours for a
            // vertical line, above and below for a horizontal one.
            val d = if (vertical) {
                abs((g[v * w + p + 1].toInt() and 0xff) - (g[v * w + p - 1].toInt() and 0xff))
            } else {
                abs((g[(p + 1) * w + v].toInt() and 0xff) - (g[(p - 1) * w + v].toInt() and 0xff))
            }
            sum += d; n++; t += 2f
        }
        return if (n == 0) 0f else sum.toFloat() / n
    }

    private fun cross(v: Line, hz: Line): Pt {
        // Alternate between the two lines to converge on their intersection.
        var y = (hz.a + hz.b) / 2f
        var x = v.at(y)
        // Each round multiplies the error by the product of the two lines' slopes, so for small
        // tilts three rounds land very close.
        repeat(3) { y = hz.at(x); x = v.at(y) }
        return Pt(x, y)
    }

    private class Shape(val ratioError: Float, val area: Float)

    private fun shape(q: Quad, g: Box): Shape? {
        val top = dist(q.tl, q.tr); val bottom = dist(q.bl, q.br)
        val left = dist(q.tl, q.bl); val right = dist(q.tr, q.br)
        val w = (top + bottom) / 2f; val h = (left + right) / 2f
        // The summed side lengths are compared against the card ratio.
        val ratioError = abs((top + bottom) / (left + right) - GuideFrame.CARD_RATIO)
        val area = (w * h) / (g.width * g.height)
        /**
         * Rejects quads whose ratio is more than 0.08 from 63/88 (≈0.716) or whose area is outside
         * 60–160 % of the guide.
         */
        if (ratioError > 0.08f || area < 0.6f || area > 1.6f) return null
        return Shape(ratioError, area)
    }

    private fun dist(a: Pt, b: Pt) = hypot(a.x - b.x, a.y - b.y)

    /** Maps the quad onto an upright image of outW by outH pixels. */
    fun warp(gray: ByteArray, w: Int, h: Int, q: Quad, outW: Int, outH: Int): ByteArray {
        val m = squareToQuad(q)
        val out = ByteArray(outW * outH)
        for (y in 0 until outH) {
            // Sampling at output pixel centres keeps u and v inside (0, 1).
            val v = (y + 0.5f) / outH
            for (x in 0 until outW) {
                val u = (x + 0.5f) / outW
                // This is the projective divide; the ninth matrix entry is taken as 1.
                val d = m[6] * u + m[7] * v + 1f
                // Subtracting 0.5 turns the mapped point into pixel-index coordinates. toByte
                // wraps values above 127, and masking with 0xff on reading undoes it.
                out[y * outW + x] = bilinear(
                    gray, w, h,
                    (m[0] * u + m[1] * v + m[2]) / d - 0.5f,
                    (m[3] * u + m[4] * v + m[5]) / d - 0.5f,
                ).toByte()
            }
        }
        return out
    }

    private fun bilinear(g: ByteArray, w: Int, h: Int, x: Float, y: Float): Int {
        fun p(px: Int, py: Int): Float = (g[py * w + px].toInt() and 0xff).toFloat()
        // Clamping to w-2 keeps x0+1 in range. With the clamped fractions, points outside the
        // image take the nearest edge pixels.
        val x0 = x.toInt().coerceIn(0, w - 2)
        val y0 = y.toInt().coerceIn(0, h - 2)
        val fx = (x - x0).coerceIn(0f, 1f)
        val fy = (y - y0).coerceIn(0f, 1f)
        val upper = p(x0, y0) * (1f - fx) + p(x0 + 1, y0) * fx
        val lower = p(x0, y0 + 1) * (1f - fx) + p(x0 + 1, y0 + 1) * fx
        // Adding 0.5 rounds to the nearest value.
        return (upper * (1f - fy) + lower * fy + 0.5f).toInt().coerceIn(0, 255)
    }

    /** Projective transform from the unit square onto the quad. */
    private fun squareToQuad(q: Quad): FloatArray {
        // The unit-square corners (0,0), (1,0), (1,1), (0,1) map to tl, tr, br, bl.
        val (x0, y0) = q.tl
        val (x1, y1) = q.tr
        val (x2, y2) = q.br
        val (x3, y3) = q.bl
        val sx = x0 - x1 + x2 - x3
        val sy = y0 - y1 + y2 - y3
        // sx and sy vanish for a parallelogram, whose mapping is affine and needs no perspective
        // terms.
        if (abs(sx) < 1e-6f && abs(sy) < 1e-6f) {
            return floatArrayOf(x1 - x0, x3 - x0, x0, y1 - y0, y3 - y0, y0, 0f, 0f)
        }
        val dx1 = x1 - x2
        val dx2 = x3 - x2
        val dy1 = y1 - y2
        val dy2 = y3 - y2
        val den = dx1 * dy2 - dx2 * dy1
        val g = (dy2 * sx - dx2 * sy) / den
        val hh = (dx1 * sy - sx * dy1) / den
        return floatArrayOf(
            x1 - x0 + x1 * g, x3 - x0 + x3 * hh, x0,
            y1 - y0 + y1 * g, y3 - y0 + y3 * hh, y0,
            g, hh,
        )
    }

    /**
     * a and b are the positions at from and to. For a vertical line they are x values and from/to
     * are y values.
     */
    private class Line(
        val vertical: Boolean,
        val a: Float,
        val b: Float,
        val from: Float,
        val to: Float,
        val score: Float = 0f,
    ) {
        fun at(t: Float): Float = a + (b - a) * (t - from) / (to - from)

        fun shift(d: Float) = Line(vertical, a + d, b + d, from, to, score)
    }

    /** Half-width of the search band around each guide edge, as a fraction of the guide width. */
    private const val BAND = 0.16f

    /** Most candidate lines kept per side; also the smallest band in pixels. */
    private const val PER_SIDE = 4

    /** Minimum spacing between candidates of one side, as a fraction of the guide width. */
    private const val SEPARATION = 0.025f

    /** Minimum average edge strength for a line to be considered. */
    private const val MIN_EDGE = 8f

    /** Edge strength every side must reach for the strong-rectangle bonus. */
    private const val STRONG_EDGE = 18f
}
