/*
 * Renders one sport-stream line option as "Line N", built from the item's index. The option is
 * highlighted when its playInfo is marked selected: the root is selected, the name is activated,
 * and the playing animation is visible. Clicks send the item's PlayInfo, possibly null, to the
 * LineSelectListener given at construction. Items other than SportLiveBeanTemp are left unbound.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.nornelix.base.ext.singleClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.PlayInfo
import com.solmevik.daqiantvpro.bean.respon.SportLiveBeanTemp

/**
 * @Description:体育直播 选择line
 */
class SelectSportTvLinePresenter(var listener: LineSelectListener) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.rlv_select_lines_item, null)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)
        val rootLines = view?.findViewById<ConstraintLayout>(R.id.root_lines)
        val iaPlaying = view?.findViewById<LottieAnimationView>(R.id.la_playing)
        when (item) {
            is SportLiveBeanTemp -> {
                tvName?.text = "Line " + item.index
                val playInfo = item.playInfo
                // A null playInfo, or an isSelected of null or false, falls into the unselected
                // branch. Both branches set all three states, so recycled rows drop any earlier
                // highlight.
                if (playInfo !=null && playInfo.isSelected == true) {
                    rootLines?.isSelected = true
                    tvName?.isActivated = true
                    iaPlaying?.visibility = View.VISIBLE
                } else {
                    tvName?.isActivated = false
                    rootLines?.isSelected = false
                    // INVISIBLE keeps the animation's space, so selected and unselected rows share
                    // the same layout.
                    iaPlaying?.visibility = View.INVISIBLE
                }
                rootLines?.singleClick {
                    // playInfo is captured at bind time and passed on even when it is null.
                    listener.onLineSelected(playInfo)
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    interface LineSelectListener {
        fun onLineSelected(playInfo: PlayInfo?)
    }
}
