/*
 * Shows apps in a RecyclerView, one row per AppInfo with icon, name and an enable/disable status
 * label. Setting appList passes the old and new lists to autoNotify. Taps on the label go out
 * through AppListListener; the adapter changes no state itself.
 */
package com.dev.timesup.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dev.timesup.R
import com.dev.timesup.databinding.AdapterAppListBinding
import com.dev.timesup.model.AppInfo
import com.dev.timesup.utils.AutoUpdatableAdapter
import com.dev.timesup.utils.loadImage
import com.dev.timesup.utils.setSafeOnClickListener
import kotlin.properties.Delegates

class AppListAdapter(
    private val context: Context,
    private val listener: AppListListener
) : RecyclerView.Adapter<AppListAdapter.AppListHolder>(),
    AutoUpdatableAdapter {
    /**
     * Only assigning a new list triggers autoNotify, with plain equality as the item comparison;
     * changing an AppInfo inside the current list notifies nothing.
     */
    var appList: List<AppInfo> by Delegates.observable(arrayListOf()) { _, oldList, newList ->
        autoNotify(oldList, newList) { o, n -> o == n }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListHolder {
        return AppListHolder(
            AdapterAppListBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: AppListHolder, position: Int) {
        val appInfo = appList[position]
        holder.binding.apply {
            appIV.loadImage(appInfo.icon, R.drawable.no_image)
            appNameTV.text = appInfo.name

            // isDisable picks both the colour here and the label text below, so the two always
            // match.
            statusTV.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (appInfo.isDisable) R.color.disable_color
                    else R.color.enable_color
                )
            )

            statusTV.text =
                context.getString(if (appInfo.isDisable) R.string.disable else R.string.enable)
            // Nothing here flips isDisable, so the label changes only after the host sets appList
            // again or notifies the adapter.
            statusTV.setSafeOnClickListener {
                listener.onEnableDisable(position, appInfo)
            }
        }
    }

    /**
     * Implemented by the host to act on a status tap; it receives the bound position and item.
     */
    interface AppListListener {
        fun onEnableDisable(position: Int, data: AppInfo)
    }

    inner class AppListHolder(val binding: AdapterAppListBinding) :
        RecyclerView.ViewHolder(binding.root)
}
