package net.torretia.mtgportal.feature.cards

/** Loads all cards through the view model with its default arguments. */
internal class LoadAllHandler(
    private val viewModel: CardsViewModel,
) : () -> Unit {
    /**
     * Each call starts a new load; repeated calls are not guarded against.
     */
    override fun invoke() {
        viewModel.loadAll()
    }
}
