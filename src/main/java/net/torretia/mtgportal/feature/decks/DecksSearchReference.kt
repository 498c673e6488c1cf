/*
 * Forwards each search query string unchanged to the view model's search method.
 */
package net.torretia.mtgportal.feature.decks

private class DecksSearchReference(private val viewModel: DecksViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.search(query)
    }
}
