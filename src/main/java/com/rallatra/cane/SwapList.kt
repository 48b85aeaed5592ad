/*
 * Replaces a snapshot list's contents with newList by clearing it, then adding all.
 */
package com.rallatra.cane

import androidx.compose.runtime.snapshots.SnapshotStateList

fun <T> SnapshotStateList<T>.swapList(newList: List<T>) {
    clear()
    addAll(newList)
}
