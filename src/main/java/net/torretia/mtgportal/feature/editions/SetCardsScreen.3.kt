package net.torretia.mtgportal.feature.editions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.torretia.mtgportal.R
import net.torretia.mtgportal.core.data.BinderTarget
import net.torretia.mtgportal.core.model.Condition
import net.torretia.mtgportal.core.model.Language
import net.torretia.mtgportal.core.network.dto.BinderDto
import net.torretia.mtgportal.core.network.dto.SetCardDto
import net.torretia.mtgportal.core.network.dto.VariantDto
import net.torretia.mtgportal.core.ui.appContainer
import net.torretia.mtgportal.core.ui.components.Badge
import net.torretia.mtgportal.core.ui.theme.PortalColors
import net.torretia.mtgportal.feature.collection.BinderPickerDialog

// ---------------------------------------------------------------------------
// Detail: owned copies + add + Cardmarket + inline edit
// ---------------------------------------------------------------------------

private val ADD_LANGUAGES = listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "ru", "zhs", "zht")
private val ADD_FINISHES = listOf("normal", "foil", "etched")

@Composable
private fun SetCardEditor(dto: SetCardDto, setCode: String) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val resources = LocalResources.current

    // Saving, error and binder list are kept as state objects rather than delegates so writeCard
    // and loadBinders can be handed them directly.
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    // Keyed on the collector number, so an error from one card is cleared when the editor shows
    // another card; savingState is not keyed and carries over.
    val errorState = remember(dto.collectorNumber) { mutableStateOf<String?>(null) }
    val error by errorState
    var editing by remember { mutableStateOf<VariantDto?>(null) }
    var pickerOpen by remember { mutableStateOf(false) }
    val editBindersState = remember { mutableStateOf<List<BinderDto>>(emptyList()) }
    val editBinders by editBindersState
    var language by rememberSaveable { mutableStateOf("en") }
    var finish by rememberSaveable { mutableStateOf("normal") }
    // Plain remember, unlike language and finish, so the chosen binder is lost when the screen is
    // recreated. An empty name means no binder.
    var target by remember { mutableStateOf(BinderTarget("")) }
    // Read here because stringResource works only during composition, not inside the click lambdas
    // below.
    val volatile = stringResource(R.string.detail_edit_volatile)

    val owned = dto.owned
    if (owned == null) {
        Text(stringResource(R.string.eo_missing_card), color = PortalColors.textDim)
    } else {
        Text(stringResource(R.string.eo_in_collection, owned.copies), style = MaterialTheme.typography.titleSmall)
        // Sorted by language, then finish, so rows keep a stable order across recompositions.
        owned.rows.sortedWith(compareBy({ it.language }, { it.foil })).forEach { row ->
            Column(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty language code is shown as "?".
                    Text("${Language.flag(row.language)} ${row.language.ifEmpty { "?" }.uppercase()}")
                    // Plain copies get no badge; only foil, etched or other finishes do.
                    if (row.foil.isNotEmpty() && row.foil != "normal") {
                        Badge(row.foil, PortalColors.accent2, textColor = PortalColors.text)
                    }
                    Text(Condition.label(row.condition), Modifier.weight(1f), color = PortalColors.textDim)
                    Text("\u00D7${row.quantity}")
                }
                // Joins binder name and app marker with a middle dot, e.g. "Trade · app". Both
                // missing gives an empty string, and the line is hidden.
                val origin = listOfNotNull(
                    row.binderName.ifEmpty { null },
                    if (row.origin == "app") stringResource(R.string.detail_origin_app) else null,
                ).joinToString(" \u00B7 ")
                if (origin.isNotEmpty()) {
                    Text(origin, color = PortalColors.textDim, fontSize = 12.sp)
                }
                // Only rows with a nonzero id get the remove, add and move controls.
                if (row.id != 0L) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TextButton(
                            onClick = {
                                writeCard(scope, savingState, errorState, { container.cards.removeCopy(row) }) {
                                    // Removing a CSV-origin row returns the volatile note; other
                                    // rows return null.
                                    if (row.origin == "csv") volatile else null
                                }
                            },
                            enabled = !saving,
                        ) { Text("-") }
                        TextButton(onClick = {
                            writeCard(scope, savingState, errorState, { container.cards.addCopy(setCode, dto, row) }) { null }
                        }, enabled = !saving) { Text("+") }
                        TextButton(
                            onClick = {
                                editing = row
                                loadBinders(scope, container, editBindersState)
                            },
                            enabled = !saving,
                        ) { Text("\u2192") }
                    }
                }
            }
        }
    }

    HorizontalDivider()
    Text(stringResource(R.string.eo_add_title), style = MaterialTheme.typography.titleSmall)

    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(ADD_LANGUAGES) { code ->
            TextButton(onClick = { language = code }) { Text(code) }
        }
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(ADD_FINISHES) { opt ->
            TextButton(onClick = { finish = opt }) { Text(opt) }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(
            onClick = {
                pickerOpen = true
                loadBinders(scope, container, editBindersState)
            },
            modifier = Modifier.weight(1f),
        ) {
            Text(
                stringResource(
                    R.string.eo_add_binder,
                    target.name.ifEmpty { stringResource(R.string.cards_move_no_binder) },
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Button(
            onClick = {
                writeCard(scope, savingState, errorState, {
                    // Uses the current language, finish and target picked above.
                    container.cards.addCopy(setCode, dto, finish, language, target)
                }) {
                    // The note is returned only when at least one owned row came from CSV;
                    // otherwise the trailing lambda returns null.
                    if (dto.owned?.rows?.any { it.origin == "csv" } == true) {
                        // The click lambda cannot call stringResource, so the same text is fetched
                        // through resources.
                        resources.getString(R.string.detail_edit_volatile)
                    } else {
                        null
                    }
                }
            },
            enabled = !saving,
        ) { Text(stringResource(R.string.eo_add)) }
    }
    error?.let {
        Text(it, color = PortalColors.accent, fontSize = 12.sp)
    }

    // The dialog stays open while editing is non-null; it is cleared before the write starts.
    editing?.let { row ->
        BinderPickerDialog(
            binders = editBinders,
            initial = BinderTarget(row.binderName, row.binderType),
            onPick = { picked ->
                editing = null
                writeCard(scope, savingState, errorState, {
                    // Moving a copy always returns the volatile note, whatever the row's origin.
                    container.cards.updateBinder(row, picked)
                }) { volatile }
            },
            onDismiss = { editing = null },
            listOf(setCode),
        )
    }

    // Target binder for a new owned copy in this collection.
    if (pickerOpen) {
        // Picking only changes the target for the next add; nothing is written until Add is
        // pressed.
        BinderPickerDialog(
            binders = editBinders,
            initial = target,
            onPick = {
                pickerOpen = false
                target = it
            },
            onDismiss = { pickerOpen = false },
            listOf(setCode),
        )
    }
}
