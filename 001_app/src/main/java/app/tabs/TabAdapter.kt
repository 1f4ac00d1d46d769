/*
 * Binds a list of TabBean entries to rows of a RecyclerView tab bar, each row showing a title and
 * an optional icon. applyTabIcon picks the icon in order: the sports icon for one exact title,
 * then a TabIconFactory icon, then EventsNavigation.restoreNativeIcon; only when all three fail
 * does onBindViewHolder fall back to the bean's default resource. pendingSelect and
 * selectedPosition together decide which row is drawn selected, and any row gaining focus clears
 * pendingSelect. Clicks and focus changes are reported to the listener by position.
 */
package app.tabs

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.elvolia.EventsNavigation

import com.module.R
import com.module.bean.TabBean

import tabicons.TabIconFactory

class TabAdapter(private val context: Context) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {
    private val tabItems: ArrayList<TabBean> = ArrayList()
    /**
     * Last position that gained focus; starts at 0, so the first tab is the one marked if
     * pendingSelect is set before any row is focused.
     */
    private var selectedPosition: Int = 0
    private var pendingSelect: Boolean = false
    private var listener: TabListener? = null
    /**
     * Overwritten by every applyTabIcon call, so after a full bind it holds the result for the
     * last row bound.
     */
    var iconApplied: Boolean = false
        private set

    /**
     * Copies the elements, so later changes to the caller's list don't reach the adapter until
     * setTabs is called again.
     */
    fun setTabs(tabs: ArrayList<TabBean>) {
        tabItems.clear()
        tabItems.addAll(tabs)
        notifyDataSetChanged()
    }

    fun setListener(listener: TabListener) {
        this.listener = listener
    }

    fun setPendingSelect(pending: Boolean) {
        this.pendingSelect = pending
    }

    override fun getItemCount(): Int = tabItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_recyclerview, parent, false)
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val item = tabItems[position]
        val titleView = holder.titleView
        titleView.text = item.titleStr
        EventsNavigation.styleNavigationLabel(titleView, item.titleStr)
        val hasFactoryIcon = applyTabIcon(holder, item.titleStr)
        if (!hasFactoryIcon) {
            // -1 marks a bean with no default icon, in which case the icon view is hidden.
            if (item.defaultIconResId != -1) {
                holder.iconView.visibility = View.VISIBLE
                // Clearing first drops any drawable still held by a recycled holder before the
                // resource is set.
                holder.iconView.setImageDrawable(null)
                holder.iconView.setImageResource(item.defaultIconResId)
            } else {
                holder.iconView.visibility = View.GONE
            }
        }
        // For example, with pendingSelect true and selectedPosition 2, only row 2 binds as
        // selected; with pendingSelect false, no row does.
        holder.itemView.isSelected = pendingSelect && selectedPosition == position
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            listener?.onFocusChanged(position, hasFocus)

            // A focused row is not drawn as selected; only the pending mark is cleared and this
            // position is remembered.
            if (hasFocus) {
                pendingSelect = false
                selectedPosition = position
                v.isSelected = false
            } else {
                // On focus loss the row's selected state is derived again, and the icon copies it
                // only while it is visible.
                v.isSelected = pendingSelect && selectedPosition == position
                if (holder.iconView.visibility == View.VISIBLE) {
                    holder.iconView.isSelected = v.isSelected
                }
            }
        }
        if (position == itemCount - 1) {
            // The last tab consumes D-pad right so focus stays in the tab row
            holder.itemView.setOnKeyListener { v, keyCode, event ->
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            }
        } else {
            // A recycled holder may still carry the last tab's key listener, so it is removed for
            // every other position.
            holder.itemView.setOnKeyListener(null)
        }
        holder.itemView.setOnClickListener { listener?.onTabClicked(position) }
    }

    private fun applyTabIcon(viewHolder: TabViewHolder, title: String): Boolean {
        if ("E. DEPORTIVOS" == title) {
            EventsNavigation.applySportsIcon(viewHolder.iconView)
            iconApplied = true
            return true
        }

        val icon = TabIconFactory.getIcon(context, title)
        // When neither the factory nor restoreNativeIcon yields an icon, the view is hidden and
        // false is returned, letting the caller try the default resource.
        if (icon == null) {
            val restored = EventsNavigation.restoreNativeIcon(viewHolder.iconView, title)
            iconApplied = restored
            if (!restored) {
                viewHolder.iconView.visibility = View.GONE
            }
            return iconApplied
        }
        viewHolder.iconView.visibility = View.VISIBLE
        viewHolder.iconView.setImageDrawable(icon)
        iconApplied = true
        return true
    }

    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tabItemLayout: FrameLayout = itemView.findViewById(R.id.mRlTabItem)
        private val titleLayout: FrameLayout = itemView.findViewById(R.id.mRlTitle)
        val titleView: TextView = itemView.findViewById(R.id.mTextTitle)
        val iconView: ImageView = itemView.findViewById(R.id.mIvTitle)
    }

    interface TabListener {
        fun onTabClicked(position: Int)
        fun onFocusChanged(position: Int, hasFocus: Boolean)
    }
}
