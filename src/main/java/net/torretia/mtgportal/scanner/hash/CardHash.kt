package net.torretia.mtgportal.scanner.hash

/** A dHash pair: h = difference bits going across, v = going down. */
data class CardHash(val h: Long, val v: Long) {
    /**
     * Hamming distance over both 64-bit words, so 0 to 128.
     */
    fun distance(o: CardHash) = java.lang.Long.bitCount(h xor o.h) + java.lang.Long.bitCount(v xor o.v)
    fun distance(oh: Long, ov: Long) = java.lang.Long.bitCount(h xor oh) + java.lang.Long.bitCount(v xor ov)
}
