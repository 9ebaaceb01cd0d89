/*
 * Shows a numbered list of transfer groups, with each row giving its order count and the other
 * driver's name; tapping a row passes that group to the listener. The incoming flag decides which
 * driver appears: the sending driver with the "from" string, or the target driver with the "to"
 * string. RecyclerView calls onCreateViewHolder to inflate a row and then onBindViewHolder to fill
 * it from the list entry at that position.
 */
package com.miretor.wingdriver.ui.transfer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.miretor.wingdriver.data.TransferGroupItem
import com.miretor.wingdriver.ui.transfer.TransferGroupListener
import com.thabit.driver.R

class TransferGroupAdapter(
    private val listener: TransferGroupListener,
    private val list: List<TransferGroupItem>,
    private val incoming: Boolean
) : RecyclerView.Adapter<TransferGroupAdapter.GroupViewHolder>() {

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // Numbering is one-based for display, so position 0 shows "1" and position 4 shows "5".
        holder.tvIndex.text = (position + 1).toString()
        holder.tvTransferOrderCount.text =
            String.format(holder.itemView.context.getString(R.string.transfer_orders), list[position].count)
        // The same incoming flag picks both the format string and the driver whose name fills it,
        // so the two always agree.
        holder.tvTransferOrderDriverInfo.text = String.format(
            holder.itemView.context.getString(if (incoming) R.string.from_s else R.string.to_s),
            (if (incoming) list[position].driver else list[position].targetDriver).name
        )
        // The click hands the listener the group entry at the position this row was bound for.
        holder.itemView.setOnClickListener{
                listener.onGroupClick(list[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_order_group, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    /**
     * Looks up the three text views once per inflated row, so each bind only sets their text.
     */
    inner class GroupViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val tvIndex: TextView = v.findViewById(R.id.tv_index)
        val tvTransferOrderCount: TextView = v.findViewById(R.id.tvTransferOrderCount)
        val tvTransferOrderDriverInfo: TextView = v.findViewById(R.id.tvTransferOrderDriverInfo)
    }
}
