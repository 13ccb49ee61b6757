/*
 * Builds the ordered home chip list: an optional task chip, then the memory chip, then two chips
 * chosen by the butler flag. For example, butler true with task support gives four chips, and
 * false without it gives three.
 */
package com.evlenia.niannian.app

fun homeChips(butler: Boolean, taskSupported: Boolean): List<HomeChip> = buildList {
    if (taskSupported) {
        add(HomeChip(R.string.home_chip_task, R.string.home_chip_task))
    }
    add(HomeChip(R.string.home_chip_memory_label, R.string.home_chip_memory_fill))
    if (butler) {
        // In either branch, only the first of the two mode chips sets pickFirst.
        add(HomeChip(R.string.home_chip_local_file_label, R.string.home_chip_local_file_fill, pickFirst = true))
        add(HomeChip(R.string.home_chip_agenda, R.string.home_chip_agenda))
    } else {
        add(HomeChip(R.string.home_chip_contract_label, R.string.home_chip_contract_fill, pickFirst = true))
        add(HomeChip(R.string.home_chip_trip_label, R.string.home_chip_trip_fill))
    }
}
