/*
 * Renders a contacts management screen driven by ChatViewModel. It reads the view model's state,
 * reloads contacts once on entry, shows them in a single card, and keeps a composer at the bottom
 * for adding or editing a contact. Data flows one way: the composables only read state fields (the
 * drafts, editingContactId and contactDeleteConfirm) and send every user action back through
 * view-model callbacks. Tapping a row starts an edit, and the trash icon requests a delete. A
 * confirmation dialog is shown whenever contactDeleteConfirm is non-null. ContactComposer is a
 * private pass-through to ContactComposerV2.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign

import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnSubmitButton
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun ContactsScreen(
    vm: ChatViewModel,
    onBack: () -> Unit,
) {
    // Delegating to collectAsState makes the whole screen recompose on each new state emission, so
    // every read below reflects the latest view-model snapshot.
    val state by vm.state.collectAsState()
    val colors = NnTheme.colors

    // System back is routed to the same onBack as the header arrow, so both exits behave alike.
    BackHandler(onBack = onBack)
    // The Unit key makes this run once when the screen enters composition, not on recomposition;
    // leaving and re-entering the screen is what triggers another refresh.
    LaunchedEffect(Unit) { vm.refreshContacts() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas)
            .statusBarsPadding(),
    ) {
        AiScreenHeader(title = stringResource(R.string.sms_contacts_title), onBack = onBack)
        Text(
            stringResource(R.string.sms_contacts_hint),
            color = colors.ink3,
            style = nnType.bodySm,
            modifier = Modifier.padding(horizontal = nnSpace.s8, vertical = nnSpace.related),
        )

        // The empty message sits in a weighted box so it fills the space the list would take,
        // keeping the composer pinned to the bottom in both branches.
        if (state.contacts.isEmpty()) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.sms_contacts_empty),
                    color = colors.ink3,
                    style = nnType.body,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // weight(1f) gives the list whatever height is left between the hint text and the
            // composer.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
            ) {
                // All contacts go into one lazy item with a fixed key, so they are composed
                // together inside one card rather than lazily row by row.
                item(key = "contacts") {
                    NnCard(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = NnComponent.Card.padding),
                    ) {
                        state.contacts.forEachIndexed { index, contact ->
                            if (index > 0) NnDivider()
                            ContactRowV2(
                                contact = contact,
                                onClick = { vm.beginEditContact(contact) },
                                onDelete = { vm.requestDeleteContact(contact) },
                            )
                        }
                    }
                }
            }
        }

        // Placed after the weighted list so it stays visible at the bottom; edit mode is derived
        // solely from editingContactId being non-null.
        ContactComposer(
            name = state.contactNameDraft,
            phone = state.contactPhoneDraft,
            note = state.contactNoteDraft,
            editing = state.editingContactId != null,
            onNameChange = vm::onContactNameChange,
            onPhoneChange = vm::onContactPhoneChange,
            onNoteChange = vm::onContactNoteChange,
            onSave = vm::saveContact,
            onCancel = vm::cancelContactEdit,
        )
    }

    // The confirm value is destructured as a (contact, usage) pair. Dismissing by tapping outside
    // and pressing cancel both call dismissDeleteContact.
    state.contactDeleteConfirm?.let { (contact, usage) ->
        AlertDialog(
            onDismissRequest = vm::dismissDeleteContact,
            title = { Text(stringResource(R.string.task_delete_title)) },
            text = {
                Text(
                    if (usage > 0) {
                        stringResource(R.string.sms_contact_delete_in_use, usage, contact.name)
                    } else {
                        stringResource(R.string.sms_contact_delete_confirm, contact.name)
                    },
                )
            },
            confirmButton = {
                AiDialogButton(
                    text = stringResource(R.string.task_delete),
                    onClick = vm::confirmDeleteContact,
                    destructive = true,
                )
            },
            dismissButton = {
                AiDialogButton(
                    text = stringResource(R.string.cancel),
                    onClick = vm::dismissDeleteContact,
                )
            },
        )
    }
}

/**
 * Only the text column is clickable, so tapping the trash button requests deletion without also
 * starting an edit.
 */
@Composable
fun ContactRowV2(contact: UiContact, onClick: () -> Unit, onDelete: () -> Unit) {
    val colors = NnTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onClick)
                .padding(vertical = nnSpace.group),
            verticalArrangement = Arrangement.spacedBy(nnSpace.s1),
        ) {
            Text(contact.name, color = colors.ink1, style = nnType.body)
            Text(
                if (contact.note != null) "${contact.phone} · ${contact.note}" else contact.phone,
                color = colors.ink3,
                style = nnType.bodySm.tnum,
            )
        }
        // The icon passes a null description because the enclosing button already supplies the
        // accessibility label.
        NnIconButton(
            content = { Icon(painterResource(R.drawable.ic_trash), null, Modifier.size(nnSize.iconMd), colors.ink3) },
            contentDescription = stringResource(R.string.sms_contact_delete),
            onClick = onDelete,
            size = nnSize.controlSm,
        )
    }
}

/**
 * Arguments are forwarded positionally in the same order, so any reordering of ContactComposerV2's
 * parameters must be mirrored here.
 */
@Composable
private fun ContactComposer(
    name: String,
    phone: String,
    note: String,
    editing: Boolean,
    onNameChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) = ContactComposerV2(name, phone, note, editing, onNameChange, onPhoneChange, onNoteChange, onSave, onCancel)

@Composable
fun ContactComposerV2(
    name: String,
    phone: String,
    note: String,
    editing: Boolean,
    onNameChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    val colors = NnTheme.colors
    // navigationBarsPadding and imePadding keep the composer above the navigation bar and the
    // on-screen keyboard while typing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage)
            .padding(top = nnSpace.related, bottom = nnSpace.group)
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        // The editing caption and its cancel button appear only in edit mode; cancelContactEdit is
        // the only way out of it from this composer.
        if (editing) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.sms_contact_editing),
                    color = colors.ink3,
                    style = nnType.caption,
                    modifier = Modifier.weight(1f),
                )
                NnButton(
                    stringResource(R.string.cancel),
                    onCancel,
                    variant = NnButtonVariant.Plain,
                    size = NnButtonSize.Sm,
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
            verticalAlignment = Alignment.Top,
        ) {
            // Name and phone share one row in a 0.4 to 0.6 width split, giving the phone number
            // more room.
            NnTextField(
                name,
                onNameChange,
                stringResource(R.string.sms_contact_name_hint),
                modifier = Modifier.weight(0.4f),
                singleLine = true,
            )
            // The Phone keyboard type brings up a dial-pad style keyboard; tabular figures keep
            // digits evenly spaced.
            NnTextField(
                value = phone,
                onValueChange = onPhoneChange,
                placeholder = stringResource(R.string.sms_contact_phone_hint),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.weight(0.6f),
                style = nnType.body.tnum,
                singleLine = true,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NnTextField(
                note,
                onNoteChange,
                stringResource(R.string.sms_contact_note_hint),
                modifier = Modifier.weight(1f),
                singleLine = true,
            )
            // The first argument is true only when both name and phone contain a non-whitespace
            // character, so name "Ann" with phone "  " gives false. The label is the add string in
            // both add and edit modes.
            NnSubmitButton(
                name.isNotBlank() && phone.isNotBlank(),
                false,
                onSave,
                stringResource(R.string.add),
            )
        }
    }
}
