/*
 * Binds SearchCondition items into rows where one row at a time shows as activated. The presenter
 * remembers the chosen condition and its view. On a click it clears the old view's state,
 * activates the clicked row and reports it through OnConditionClickListener. A bind re-marks a row
 * when its value matches the stored condition.
 */
package com.solmevik.daqiantvpro.presenter

import logging.Logger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter

import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.SearchCondition

class FilterConditionItemPresenter : Presenter() {

    /**
     * The last view marked activated, either by a click or by a bind whose value matched; a click
     * deactivates it first.
     */
    var selectedView:View? = null
    /**
     * Being public, this can be set before binding so the row with the matching value starts
     * activated.
     */
    var selectedCondition:SearchCondition? = null
    var listener:OnConditionClickListener? = null
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        Logger.debug("filter=====4444===$item")
        val view = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val root = view?.findViewById<ConstraintLayout>(R.id.root)
        item?.let {
            if (it is SearchCondition) {
                tvName?.text = it.name
                // Rows match on value, not on object identity, so the chosen condition stays
                // highlighted when its row is rebound; any other row is cleared.
                root?.isActivated = false
                if (it.value == selectedCondition?.value) {
                    root?.isActivated = true
                    // Recording the view here lets a later click deactivate this row even though
                    // no click chose it.
                    selectedView = view
                }
              root?.setOnClickListener { _ ->

                  Logger.debug("present====click===111")
                  selectedView?.findViewById<ConstraintLayout>(R.id.root)?.isActivated = false
                  selectedView = view
                  root.isActivated = true
                  selectedCondition = it
                  listener?.onConditionSelected(it)
              }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        // The view is inflated without a parent, so the XML's root layout params are not applied.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.rlv_search_condition_item,null)
        return ViewHolder(view)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        val view = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        // Only the name is cleared here, and the activation state and click listener stay until
        // the next bind resets them.
        tvName?.setText(null)

    }

    interface OnConditionClickListener {
        fun onConditionSelected(condition: SearchCondition)
    }
}
