/*
 * Renders one stream-quality choice showing its resolution description, and marks the entry that
 * its data flags as selected. The presenter keeps no state of its own: the mark comes from
 * VideoBean.isSelected, and a tap only hands the bean to ClarityListener. The listener must
 * therefore update the flags and trigger a rebind for the mark to move.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.MovieResult

class SelectTvClarityPresenter(var listener: ClarityListener) : Presenter() {

    interface ClarityListener {
        fun onClarityClick(video: MovieResult.VideoBean)//点击清晰度
    }


    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        return Presenter.ViewHolder(
            LayoutInflater.from(
                parent?.context
            ).inflate(R.layout.rlv_select_clarity_item, null)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view: View? = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)

        val root = view?.findViewById<ConstraintLayout>(R.id.root_clarity)
        if (item is MovieResult.VideoBean) {
            tvName?.text = item.resolutionDescription

                // Both branches set both views, so a reused row never keeps a previous item's
                // mark, and a null isSelected is treated as unselected. The root uses the selected
                // state while the name uses the activated state.
                if (item.isSelected==true){
                    root?.isSelected = true
                    tvName?.isActivated = true
                }else{
                    tvName?.isActivated = false
                    root?.isSelected = false
                }


            root?.singleClick {
                listener.onClarityClick(item)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

}
