/*
 * Tags how a match was found; manual adds use MANUAL.
 */
package net.torretia.mtgportal.scanner

enum class MatchSource { OCR_SET_NUMBER, OCR_NAME, HASH, MANUAL }
