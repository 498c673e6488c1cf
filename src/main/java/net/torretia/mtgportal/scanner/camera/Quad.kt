/*
 * Four corners clockwise from top left; scale multiplies every coordinate by one factor.
 */
package net.torretia.mtgportal.scanner.camera

data class Quad(val tl: Pt, val tr: Pt, val br: Pt, val bl: Pt) {
    fun scale(f: Float) = Quad(
        Pt(tl.x * f, tl.y * f), Pt(tr.x * f, tr.y * f),
        Pt(br.x * f, br.y * f), Pt(bl.x * f, bl.y * f),
    )
}
