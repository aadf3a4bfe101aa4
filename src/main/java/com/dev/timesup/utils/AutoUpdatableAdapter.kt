/*
 * Diffs an old and a new list with DiffUtil and sends only the resulting insert, remove, move and
 * change notifications to the adapter it is called on.
 */
package com.dev.timesup.utils

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

interface AutoUpdatableAdapter {

    fun <T> RecyclerView.Adapter<*>.autoNotify(
        old: List<T>,
        new: List<T>,
        compare: (T, T) -> Boolean
    ) {

        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // The caller decides identity, and only pairs matched here are then checked with
            // equals for a content change.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                compare(old[oldItemPosition], new[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                old[oldItemPosition] == new[newItemPosition]

            override fun getOldListSize() = old.size

            override fun getNewListSize() = new.size
        }).dispatchUpdatesTo(this)

    }

}
