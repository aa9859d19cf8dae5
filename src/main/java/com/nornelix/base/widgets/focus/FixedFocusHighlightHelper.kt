package com.nornelix.base.widgets.focus

import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.ItemBridgeAdapter

object FixedFocusHighlightHelper {
    /**
     * setAdapterListener replaces any listener already on the adapter, so setting one later drops
     * the selected sync. The selected sync is set when a view is created, before the adapter puts
     * its own focus listener (which drives the highlight and then calls the view's earlier
     * listener) on the view.
     */
    fun setupBrowseItemFocusHighlightWithSelected(
        adapter: ItemBridgeAdapter,
        zoomIndex: Int = FocusHighlight.ZOOM_FACTOR_NONE,
        useDimmer: Boolean = false
    ) {
        // 先设置默认的焦点高亮
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, zoomIndex, useDimmer)

        // 焦点变化时同步selected状态
        adapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                // 当创建view时
                viewHolder.itemView.setOnFocusChangeListener { view, hasFocus ->
                    view.setSelected(hasFocus)
                }
            }

            override fun onUnbind(viewHolder: ItemBridgeAdapter.ViewHolder) {
                // 当view回收时，清除可能残留的selected状态（焦点监听留给下一次绑定）
                viewHolder.itemView.isSelected = false
            }
        })
    }
}
