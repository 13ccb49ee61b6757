package com.evlenia.niannian.app

/** 通讯录联系人。 */
data class UiContact(
    val id: String,
    val name: String,
    val phone: String,
    val note: String?,
)
