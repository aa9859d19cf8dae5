/*
 * Binds each filter group as a title plus a horizontal row of condition items, and tracks the
 * chosen condition for each group. loadConditions fills conditions with each group's first item.
 * onBindViewHolder builds a fresh FilterConditionItemPresenter and adapter for the row and hooks a
 * click callback into it. On a click the callback stores the choice in conditions under the group
 * name and finds that group's index in the map's insertion order. It then reports the choice, that
 * index, the group's items and its name to the listener set through setOnConditionSelectListener.
 */
package com.solmevik.daqiantvpro.presenter

import util.DimenUtils
import util.Logger

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.SearchCondition
import com.solmevik.daqiantvpro.bean.respon.SearchConditionBean

/**
 * 筛选条件父容器Presenter, 用于展示筛选条件数据
 * 1.加载[SearchConditionBean]列表数据, 并展示筛选条件内容
 * 2.条件列表，采用嵌套横向布局
 */
class FilterConditionParentPresenter : Presenter() {
    private var listener: OnConditionSelectListener? = null
    /**
     * Keys come from the group name through toString, so a null name becomes the key "null".
     * LinkedHashMap keeps first-insertion order, which the reported position counts, and putting
     * an existing key again keeps its place.
     */
    var conditions = LinkedHashMap<String, SearchCondition>()

    /**
     * A null list leaves the map unchanged. Entries are only added, never cleared, so a second
     * call overwrites the values of known groups and appends new ones.
     */
    fun loadConditions(list: List<SearchConditionBean>?) {
        list?.let {
            for (i in it.indices) {
                val item = it[i].items?.firstOrNull()
                Logger.debug("present====data====" + it[i].name)
                item?.let {
                    // Groups whose items is null or empty get no entry.
                    conditions[list[i].name.toString()] = item
                }
            }
        }
        Logger.debug("present====data====" + conditions)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_search_condition_parent_item, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        Logger.debug("filter=====333===" + item)
        val card = viewHolder?.view
        if (item is SearchConditionBean) {
            val tvTypeName = card?.findViewById<TextView>(R.id.tv_type)
            val rlvCondition = card?.findViewById<HorizontalGridView>(R.id.rlv_condition)

            tvTypeName?.text = item.name
            // A new item presenter and adapter are made on every bind, so the default selection
            // and click hook belong only to the group currently bound to this row.
            val conditionItemPresenter = FilterConditionItemPresenter()
            val data = ArrayObjectAdapter(conditionItemPresenter)
            val dataBridge = ItemBridgeAdapter(data)
            rlvCondition?.adapter = dataBridge
            rlvCondition?.setRowHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            rlvCondition?.setItemSpacing(DimenUtils.dp2px(card!!.context, 18F))
            data.addAll(0, item.items.orEmpty())

            FocusHighlightHelper.setupBrowseItemFocusHighlight(
                    dataBridge,
                    FocusHighlight.ZOOM_FACTOR_XSMALL,
                    false
            )
            // 默认选中
            conditionItemPresenter.selectedCondition = item.items?.firstOrNull()
            conditionItemPresenter.listener = object : FilterConditionItemPresenter.OnConditionClickListener{
                override fun onConditionSelected(itemSelect: SearchCondition) {
                    // 记录当前选中的条件
                    conditions[item.name.toString()] = itemSelect
                    Logger.debug("present====data===222===" + conditions)
                    // Position is the group's index in the iteration order of conditions. With
                    // keys Type, Area, Year, a pick in Area counts Type, then breaks at Area,
                    // giving 1. A group that loadConditions never added was just appended by the
                    // put above, so it gets size minus one.
                    var selectedPosition = 0
                    var isSelected = false
                    with(conditions) {
                        for ((key, value) in this) {
                            if (key == item.name.toString()) {
                                isSelected = true
                                break
                            }
                            if (!isSelected) {
                                selectedPosition++
                            }
                        }
                        Logger.debug("present====data===333===" + conditions)
                        Logger.debug("present====data===selectedPosition===" + selectedPosition +
                                "===item===" + item.toString())
                        listener?.onConditionSelected(itemSelect, selectedPosition,
                                item.items, item.name)
                    }
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    fun setOnConditionSelectListener(listener: OnConditionSelectListener) {
        this.listener = listener
    }

    interface OnConditionSelectListener {
        fun onConditionSelected(condition: SearchCondition, position: Int, items: List<SearchCondition>?, name: String?)
    }
}
