package net.torretia.mtgportal.core.network

import net.torretia.mtgportal.core.network.dto.ActivityDto
import net.torretia.mtgportal.core.network.dto.AddCardsRequest
import net.torretia.mtgportal.core.network.dto.AddCardsResultDto
import net.torretia.mtgportal.core.network.dto.BinderCreateDto
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.BinderNoteDto
import net.torretia.mtgportal.core.network.dto.BinderPatchDto
import net.torretia.mtgportal.core.network.dto.BinderPatchResultDto
import net.torretia.mtgportal.core.network.dto.CardGroupDto
import net.torretia.mtgportal.core.network.dto.CardsPageDto
import net.torretia.mtgportal.core.network.dto.CatalogCardDto
import net.torretia.mtgportal.core.network.dto.ConfirmExportDto
import net.torretia.mtgportal.core.network.dto.DashboardDto
import net.torretia.mtgportal.core.network.dto.DeckCoverInputDto
import net.torretia.mtgportal.core.network.dto.DeckHitsDto
import net.torretia.mtgportal.core.network.dto.DeckSettingsInputDto
import net.torretia.mtgportal.core.network.dto.EditionDto
import net.torretia.mtgportal.core.network.dto.FacetsDto
import net.torretia.mtgportal.core.network.dto.ImportConfigDto
import net.torretia.mtgportal.core.network.dto.ImportResultDto
import net.torretia.mtgportal.core.network.dto.MoveRowsDto
import net.torretia.mtgportal.core.network.dto.MoveRowsResultDto
import net.torretia.mtgportal.core.network.dto.MoversDto
import net.torretia.mtgportal.core.network.dto.OwnedByNameRequest
import net.torretia.mtgportal.core.network.dto.PrintDto
import net.torretia.mtgportal.core.network.dto.ReservedDto
import net.torretia.mtgportal.core.network.dto.RowPatchDto
import net.torretia.mtgportal.core.network.dto.RowPatchResultDto
import net.torretia.mtgportal.core.network.dto.SelectionDto
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.dto.SetDto
import net.torretia.mtgportal.core.network.dto.StatusDto
import net.torretia.mtgportal.core.network.dto.UiConfigDto
import net.torretia.mtgportal.core.network.dto.UiConfigInputDto
import net.torretia.mtgportal.core.network.dto.ValuePointDto
import net.torretia.mtgportal.core.network.dto.WishlistDto
import net.torretia.mtgportal.core.network.dto.WishlistInputDto

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * Typed mirror of the mtg-portal HTTP API. Adding cards goes through
 * `collection/cards`; a CSV import goes through `upload`.
 */
interface PortalApi {

    // ── Reads ────────────────────────────
    // The password is sent explicitly; the auth mode travels as a request tag.
    @GET("auth-check")
    suspend fun authCheck(@Header(AuthInterceptor.HEADER) password: String?,
                          @Tag mode: AuthMode = AuthMode.EXPLICIT): Response<Unit>

    /**
     * Callers must check isSuccessful; a non-2xx health reply does not throw.
     */
    @GET("health")
    suspend fun health(): Response<Unit>

    /**
     * A bare return type makes Retrofit throw HttpException on a non-2xx reply, while the
     * Response<Unit> methods here report failure only through the status code.
     */
    @GET("status")
    suspend fun status(): StatusDto

    @GET("activity")
    suspend fun activity(): List<ActivityDto>

    @GET("sets")
    suspend fun sets(): Map<String, SetDto>

    @GET("subtypes")
    suspend fun subtypes(): List<String>

    @GET("binders")
    suspend fun binders(): List<BinderDto>

    /** Per-binder {set_code → count}. */
    @GET("binders/sets")
    suspend fun binderSets(): Map<String, Map<String, Int>>

    @GET("config")
    suspend fun config(): UiConfigDto

    @GET("editions")
    suspend fun editions(): List<EditionDto>

    @GET("dashboard")
    suspend fun dashboard(): DashboardDto

    @GET("value-history")
    suspend fun valueHistory(): List<ValuePointDto>

    /**
     * days is sent exactly as given; no range is checked on this side.
     */
    @GET("value-movers")
    suspend fun valueMovers(@Query("days") days: Int): MoversDto

    /** The prints of one card, looked up by name. */
    @GET("prints")
    suspend fun prints(@Query("name") name: String): List<PrintDto>

    /** The cards of one set. */
    @GET("sets/{code}/cards")
    suspend fun setCards(@Path("code") code: String): List<SetCardDto>

    /** Catalog entry for one print, by set code and collector number. */
    @GET("catalog/card")
    suspend fun catalogCard(@Query("set") set: String, @Query("number") number: String): CatalogCardDto

    @GET("reserved")
    suspend fun reserved(): ReservedDto

    /**
     * A null binder leaves the parameter out of the URL entirely, rather than sending an empty
     * value.
     */
    @GET("cards/facets")
    suspend fun facets(@Query("binder") binder: String? = null): FacetsDto

    /** Stores the import config; returns it as saved. */
    @POST("import/config")
    suspend fun setImportConfig(@Body cfg: ImportConfigDto): ImportConfigDto

    // ── Wishlist / binders / settings ──
    @GET("wishlist")
    suspend fun wishlist(): WishlistDto

    /** The wishlist export, kept as a raw String. */
    @GET("wishlist/export")
    suspend fun wishlistExport(): String

    /**
     * A non-2xx reply does not throw, so check isSuccessful before assuming the item was stored.
     */
    @POST("wishlist")
    suspend fun upsertWishlist(@Body item: WishlistInputDto): Response<Unit>

    /**
     * The name is percent-encoded into one path segment, so spaces or slashes in it do not split
     * the path.
     */
    @DELETE("wishlist/{name}")
    suspend fun deleteWishlist(@Path("name") name: String): Response<Unit>

    /**
     * As with upsertWishlist, a failed creation shows up only in the status code.
     */
    @POST("binders")
    suspend fun createBinder(@Body body: BinderCreateDto): Response<Unit>

    /**
     * Same encoding as deleteWishlist: a binder name containing a slash stays one segment.
     */
    @DELETE("binders/{name}")
    suspend fun deleteBinder(@Path("name") name: String): Response<Unit>

    /** Edit an existing binder in place. */
    @PATCH("binders/{name}")
    suspend fun patchBinder(@Path("name") name: String, @Body body: BinderPatchDto): BinderPatchResultDto

    /** Set or clear a binder's note. Returns the saved value. */
    @PUT("binders/{name}/note")
    suspend fun setBinderNote(@Path("name") name: String, @Body body: BinderNoteDto): BinderNoteDto

    /** Set or clear a deck's cover. */
    @POST("binders/{name}/cover")
    suspend fun setDeckCover(@Path("name") name: String, @Body body: DeckCoverInputDto): Response<Unit>

    /** Set a deck's settings. */
    @PUT("binders/{name}/deck")
    suspend fun setDeckSettings(@Path("name") name: String, @Body body: DeckSettingsInputDto): Response<Unit>

    /** Save the UI config; returns it as stored. */
    @POST("config")
    suspend fun setConfig(@Body cfg: UiConfigInputDto): UiConfigDto

    // ── Cards ────────────────────────────
    /** Selection summary for the given filters. */
    @GET("cards/selection")
    suspend fun cardSelection(
        @Query("q") q: String? = null, @Query("set") set: String? = null,
        @Query("rarity") rarity: String? = null, @Query("color") color: String? = null,
        @Query("foil") foil: String? = null, @Query("binder") binder: String? = null,
        @Query("type") type: String? = null, @Query("subtype") subtype: String? = null,
        @Query("style") style: String? = null,
    ): SelectionDto

    /** A server-filtered, sorted, paged slice of card rows. */
    @GET("cards")
    suspend fun cards(
        @Query("q") q: String? = null, @Query("set") set: String? = null,
        @Query("rarity") rarity: String? = null, @Query("color") color: String? = null,
        @Query("foil") foil: String? = null, @Query("binder") binder: String? = null,
        @Query("type") type: String? = null, @Query("subtype") subtype: String? = null,
        @Query("style") style: String? = null, @Query("sort") sort: String? = null,
        @Query("offset") offset: Int = 0, @Query("limit") limit: Int? = null,
    ): CardsPageDto

    /**
     * Send the same key when retrying one batch, so a repeated request can be recognised under the
     * Idempotency-Key convention. A non-2xx reply throws HttpException.
     */
    @POST("collection/cards")
    suspend fun addCards(@Body body: AddCardsRequest,
                         @Header("Idempotency-Key") idempotencyKey: String): AddCardsResultDto

    @PATCH("collection/cards/{id}")
    suspend fun patchRow(@Path("id") id: Long, @Body body: RowPatchDto): RowPatchResultDto

    /**
     * A delete that fails is reported by the status code, not thrown.
     */
    @DELETE("collection/cards/{id}")
    suspend fun deleteRow(@Path("id") id: Long): Response<Unit>

    /**
     * A non-2xx reply throws, so a failed move never yields a MoveRowsResultDto.
     */
    @POST("collection/move")
    suspend fun moveRows(@Body body: MoveRowsDto): MoveRowsResultDto

    /** Owned quantity per requested name. */
    @POST("collection/owned")
    suspend fun ownedByName(@Body body: OwnedByNameRequest): Map<String, Int>

    // ── Random cards / deck search ──
    /** Random card groups. */
    @GET("cards/random")
    suspend fun randomCards(@Query("count") count: Int): List<CardGroupDto>

    /** Deck hits for a query. */
    @GET("decks/search")
    suspend fun deckSearch(@Query("q") q: String): Map<String, DeckHitsDto>

    // ── Operational mutations ───
    @POST("upload")
    suspend fun upload(@Body csv: RequestBody): ImportResultDto

    @POST("collection/export")
    suspend fun exportCollection(): Response<ResponseBody>

    /** Confirm a staged export by its id. */
    @POST("collection/export/{id}/confirm")
    suspend fun confirmExport(@Path("id") id: Long): ConfirmExportDto

    @POST("sync")
    suspend fun sync(): Response<Unit>

    /** Sync card images. */
    @POST("images/sync")
    suspend fun imagesSync(): Response<Unit>

    @POST("import/run")
    suspend fun importRun(): Response<Unit>

    /**
     * Only the status code signals failure here, so callers check it before treating the reset as
     * done.
     */
    @POST("reset")
    suspend fun reset(): Response<Unit>

    /** Run a backup now. */
    @POST("backup")
    suspend fun backup(): Response<Unit>

    /** Restore the collection from the newest backup. Destructive. */
    @POST("backup/restore-latest")
    suspend fun restoreLatest(): Response<Unit>

    /** Empty the activity log. */
    @POST("activity/clear")
    suspend fun clearActivity(): Response<Unit>

}
