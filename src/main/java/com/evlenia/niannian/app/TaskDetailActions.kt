package com.evlenia.niannian.app

/** Task edit sheet callback bundle. */
class TaskDetailActions(
    val close: () -> Unit,
    val titleChange: (String) -> Unit,
    val dueTextChange: (String) -> Unit,
    val priorityChange: (String) -> Unit,
    val leadMinChange: (Int) -> Unit,
    val noteChange: (String) -> Unit,
    val listChange: (String) -> Unit,
    val toggleSubtask: (Long, Boolean) -> Unit,
    val deleteSubtask: (Long) -> Unit,
    val subtaskInputChange: (String) -> Unit,
    val addSubtask: () -> Unit,
    val removeTag: (String) -> Unit,
    val tagInputChange: (String) -> Unit,
    val addTag: () -> Unit,
    val removeGeo: (Long) -> Unit,
    /** Request a location for the task. */
    val requestGeo: (Boolean) -> Unit,
    /** Ask for the SMS permission. */
    val requestSmsPermission: () -> Unit,
    /** Pick the person to call or message. */
    val selectSmsPerson: (String?) -> Unit,
    val smsBodyChange: (String) -> Unit,
    /** Open the contacts picker. */
    val openContacts: () -> Unit,
    val deleteTask: () -> Unit,
    val save: () -> Unit,
)
