package net.torretia.mtgportal.scanner.hash

/**
 * dHash over a grey image, restricted to a fixed crop of it: horizontal
 * differences on a 9×8 grid and vertical differences on an 8×9 grid.
 */
object DHash {
    // Crop bounds, in percent of width (X) and height (Y).
    private const val X0 = 10
    /**
     * Hashes compare only if made with the same bounds. Changing these changes every stored hash.
     */
    private const val X1 = 90
    private const val Y0 = 12
    private const val Y1 = 50

    /**
     * Grey conversion with integer weights (299, 587, 114 per mille), rounded.
     */
    fun gray(argb: IntArray): ByteArray {
        val g = ByteArray(argb.size)
        for (i in argb.indices) {
            val p = argb[i]
            // The +500 rounds to nearest, since the weights sum to 1000. toByte stores values
            // above 127 as negative, and cells masks them back with 0xFF.
            g[i] = ((((p shr 16) and 0xFF) * 299 + ((p shr 8) and 0xFF) * 587 + (p and 0xFF) * 114 + 500) / 1000).toByte()
        }
        return g
    }

    fun of(gray: ByteArray, w: Int, h: Int): CardHash {
        val q = cells(gray, w, h, 9, 8)
        var hb = 0L
        var vb = 0L
        for (r in 0 until 8) {
            for (c in 0 until 8) {
                val i = r * 9 + c
                // Cell (r, c) sets bit 63 - 8r - c, so (0, 0) is the top bit. The bit is set when
                // the right neighbour is brighter.
                if (q[i + 1] > q[i]) hb = hb or (1L shl (63 - (r shl 3) - c))
            }
        }
        val t = cells(gray, w, h, 8, 9)
        for (r in 0 until 8) {
            for (c in 0 until 8) {
                // t has 8 columns, so the cell below is 8 further on.
                if (t[((r + 1) shl 3) + c] > t[(r shl 3) + c]) vb = vb or (1L shl (63 - (r shl 3) - c))
            }
        }
        return CardHash(hb, vb)
    }

    /**
     * gray must be row-major with at least w*h bytes.
     */
    private fun cells(gray: ByteArray, w: Int, h: Int, cols: Int, rows: Int): IntArray {
        val x0 = w * X0 / 100
        val x1 = w * X1 / 100
        val y0 = h * Y0 / 100
        val y1 = h * Y1 / 100
        val cw = x1 - x0
        val ch = y1 - y0
        val q = IntArray(cols * rows)
        for (r in 0 until rows) {
            // Integer division tiles the crop with no gaps, but cell sizes can differ by one.
            val ya = y0 + r * ch / rows
            val yb = y0 + (r + 1) * ch / rows
            for (c in 0 until cols) {
                val xa = x0 + c * cw / cols
                val xb = x0 + (c + 1) * cw / cols
                var s = 0
                var n = 0
                for (y in ya until yb) for (x in xa until xb) {
                    s += gray[y * w + x].toInt() and 0xFF
                    n++
                }
                // A cell with no pixels stays 0. This happens when the crop is narrower than the
                // grid, for example w = 10 gives a crop width of 8 for 9 columns.
                if (n > 0) q[r * cols + c] = s / n
            }
        }
        return q
    }
}
