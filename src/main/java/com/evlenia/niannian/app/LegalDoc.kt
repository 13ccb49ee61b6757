/*
 * Lists the legal documents, each pairing a string resource for its title with one for its body
 * text.
 */
package com.evlenia.niannian.app

import androidx.annotation.StringRes

/**
 * Both fields are Android string resource ids, not text, so they must be resolved through
 * resources before they are shown.
 */
enum class LegalDoc(
    @StringRes
    val titleRes: Int,
    @StringRes
    val bodyRes: Int,
) {
    USER_AGREEMENT(
        R.string.legal_entry_user_agreement,
        R.string.legal_body_user_agreement,
    ),
    PRIVACY_POLICY(
        R.string.legal_entry_privacy_policy,
        R.string.legal_body_privacy_policy,
    ),
    THIRD_PARTY_SHARING(
        R.string.legal_entry_third_party_sharing,
        R.string.legal_body_third_party_sharing,
    ),
    DATA_COLLECTION(
        R.string.legal_entry_data_collection,
        R.string.legal_body_data_collection,
    ),
}
