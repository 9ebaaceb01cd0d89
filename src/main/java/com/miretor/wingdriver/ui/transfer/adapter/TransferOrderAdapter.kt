/*
 * Shows the orders picked for a transfer. Each row has the order number, an icon and label for the
 * service type, and the amount with its currency code. Tapping a row's close icon passes that
 * order to the listener's onRemoveOrder. The Context given to the constructor is used to turn the
 * courier type into display text. The first when block handles the icon and label, and the second
 * handles the amount.
 */
package com.miretor.wingdriver.ui.transfer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.miretor.wingdriver.data.CourierType
import com.miretor.wingdriver.db.model.OrderItem
import com.miretor.wingdriver.ui.transfer.OrderActionListener
import com.miretor.wingdriver.utility.PermissionUtils
import com.thabit.driver.R

class TransferOrderAdapter(private val list: List<OrderItem>, private val listener: OrderActionListener, private val context: Context) :
    RecyclerView.Adapter<TransferOrderAdapter.OrderViewHolder>() {

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // The close icon reports the order at the position this row was bound for.
        holder.ivClose.setOnClickListener {
            list[position].let(listener::onRemoveOrder)
        }
        holder.tvOrderNumber.text = "Order#: ${list[position].orderNumber}"

        // A set courier type drives both the icon and a composed label; without one, the row falls
        // back to the package name with no icon.
        list[position].let { item ->
            when {
                item.packageItem.courierType != null -> {
                    when {
                        CourierType.BULLET == item.packageItem.courierType -> {
                            holder.ivIndex.setImageResource(R.drawable.ic_bullet_order)
                        }
                        CourierType.SAME_DAY == item.packageItem.courierType -> {
                            holder.ivIndex.setImageResource(R.drawable.ic_same_day_order)
                        }
                        CourierType.IN_5_DAYS == item.packageItem.courierType -> {
                            holder.ivIndex.setImageResource(R.drawable.ic_round_2_order)
                        }
                        // The "fbs" name check, which ignores case, is only reached when a courier
                        // type is set but is none of the three types matched above.
                        item.packageItem.name.equals("fbs", ignoreCase = true) -> {
                            holder.ivIndex.setImageResource(R.drawable.ic_fbs)
                        }
                        else -> {
                            // Any other courier type gets a plain background drawable in place of
                            // a type icon.
                            holder.ivIndex.setImageResource(R.drawable.shape_order_item_image_background)
                        }
                    }
                    // Service label: courier type, then optional menu name and capacity
                    if (item.packageItem != null && item.packageItem.courierType != null) {
                        // The label starts with the courier type's text and adds each optional
                        // part after " | ", so text "X" with menu name "M" and capacity 3 becomes
                        // "X | M | 3".
                        var typeTxt:String= item.packageItem.courierType.getText(context)
                        if( item.packageItem.menuName !=null)
                            typeTxt+=" | "+ item.packageItem.menuName
                        if( item.packageItem.capacity !=null)
                            typeTxt+=" | "+ item.packageItem.capacity

                        holder.tvServiceType.text = typeTxt
                    }
                }
                else -> {
                    // Clearing the image stops a recycled row from keeping the previous order's
                    // icon.
                    holder.ivIndex.setImageDrawable(null)
                    holder.tvServiceType.text = item.packageItem.name
                }
            }
        }

        list[position].let { item ->
            when {
                else -> {
                    // The amount is formatted by PermissionUtils.formatAmount, and the currency
                    // code follows after a space, so "12.50" with code "ABC" shows as "12.50 ABC".
                    holder.tvAllAmount.text = String.format("%s ${item.currency.code}", PermissionUtils.formatAmount(item.amount))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_order, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    /**
     * Finds the row's views once per inflation so binding only updates them.
     */
    inner class OrderViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val tvOrderNumber: TextView = v.findViewById(R.id.tvOrderNumber)
        val tvServiceType: TextView = v.findViewById(R.id.tvOrderServiceType)
        val tvAllAmount: TextView = v.findViewById(R.id.tvAllAmount)
        val ivIndex: ImageView = v.findViewById(R.id.iv_index)
        val ivClose: ImageView = v.findViewById(R.id.ivClose)
    }
}
