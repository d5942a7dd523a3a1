/*
 * Base holder whose type parameter ties each holder to ItemListAdapter's item type.
 */
package com.ixrevan.sns.core.viewmodel.documents

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
