/*
 * Keeps the adapter's own item list. submitList diffs the old list against the new one, replaces
 * the contents, then sends RecyclerView the updates.
 */
package com.ixrevan.sns.core.viewmodel.documents

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

internal abstract class ItemListAdapter<T, VH : BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {

    private val items: MutableList<T> = mutableListOf()

    override fun getItemCount() = items.size

    fun getItem(position: Int): T? = items[position]

    fun submitList(list: List<T>) {
        // DiffCallback holds this same items list, not a copy, so the diff must finish before
        // clear().
        val diff = DiffUtil.calculateDiff(DiffCallback(items, list))
        items.clear()
        items.addAll(list)
        // Dispatching after the list is replaced makes the triggered rebinds read the new items.
        diff.dispatchUpdatesTo(this)
    }

    private class DiffCallback<T>(
        private val oldItems: List<T?>,
        private val newItems: List<T?>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Identity and contents both use equals, so an item with a changed field counts as removed
         * and reinserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]
    }

}
