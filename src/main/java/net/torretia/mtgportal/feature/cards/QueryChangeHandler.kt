package net.torretia.mtgportal.feature.cards

/** Updates the view-model query as the search text changes. */
internal class QueryChangeHandler(
    private val viewModel: CardsViewModel,
) : (String) -> Unit {
    /**
     * Forwards every text change unchanged, including an empty query.
     */
    override fun invoke(query: String) {
        viewModel.setQuery(query)
    }
}
