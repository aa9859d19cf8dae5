/*
 * Renders the channel-category column of a leanback list and keeps one row highlighted. The
 * presenter holds the selection itself: selectedId picks which row to mark during bind, and
 * selectedView remembers the marked row's view so that a later click can clear it. Binding first
 * resets a row's activation and then re-applies the mark. A click moves the mark to the clicked
 * row and reports the category through CategoryListener.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import util.Logger
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.LiveTvCategory

//左侧频道分类presenter
class SelectTvChannelLeftPresenter(var listener: CategoryListener) : Presenter() {
    /**
     * Assigned from outside. While it is non-null, only the row whose id equals it gets the name
     * highlight on bind; for example, with selectedId 5 and rows 3, 5 and 7 bound, only row 5 is
     * marked.
     */
    var selectedId: Long? = null
    var selectedView: View? = null

    interface CategoryListener {
        fun onCategoryClick(category: LiveTvCategory)           //点击分类

    }


    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        return Presenter.ViewHolder(
            LayoutInflater.from(
                parent?.context
            ).inflate(R.layout.rlv_select_channel_left_item, null)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view: View? = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val root = view?.findViewById<ConstraintLayout>(R.id.root_left)
        if (item is LiveTvCategory) {
            tvName?.text = item.name

            Logger.log("SelectTvChannelLeftPresenter  left selectId="+selectedId.toString()+"===item.id=="+item.id)
            // A reused row starts without the highlight of the category it showed before.
            root?.isActivated = false
            tvName?.isActivated = false
            if (selectedId != null) {
                if (selectedId == item.id) {
                    selectedView = view
                    tvName?.isActivated=true
                }
            } else {
                // With no id to match, the first row bound while selectedView is still null takes
                // the highlight, so the list opens with a marked row. Later rows skip this because
                // selectedView is already set.
                if (selectedView==null) {
                    selectedView = view
                    tvName?.isActivated=true
                }
            }

            root?.singleClick {

                Logger.log("SelectTvChannelLeftPresenter click left")
                // Clearing the id sends later binds to the else branch, where selectedView is
                // already set, so rows rebound after a click keep their names unhighlighted.
                selectedId = null
                // The previous row's name and the row itself are deactivated before this row is
                // recorded, so the old highlight does not linger.
                selectedView?.findViewById<TextView>(R.id.tv_name)?.isActivated=false
                selectedView?.isActivated=false
                selectedView = view
                // Only the row root is activated here, not its name text.
                root?.isActivated=true
                listener.onCategoryClick(item)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

}
