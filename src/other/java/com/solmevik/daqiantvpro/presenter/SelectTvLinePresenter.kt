package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
import com.airbnb.lottie.LottieAnimationView
import com.nornelix.base.ext.setOnClick
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.respon.CricketLiveBean
import com.solmevik.daqiantvpro.bean.respon.CricketLiveBeanTemp

class SelectTvLinePresenter(var listener: LineListener) : Presenter() {

  

    interface LineListener {
        fun onLineClick(cricketLiveBean: CricketLiveBean?) //点击线路
    }


    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        return Presenter.ViewHolder(
            LayoutInflater.from(
                parent?.context
            ).inflate(R.layout.rlv_select_lines_item, null)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val view: View? = viewHolder?.view
        val tvName = view?.findViewById<TextView>(R.id.tv_name)

        val root = view?.findViewById<ConstraintLayout>(R.id.root_lines)
        val laPlaying = view?.findViewById<LottieAnimationView>(R.id.la_playing)
        if (item is CricketLiveBeanTemp) {
            tvName?.text = "Line ${item.index}"
            val cricketLiveBean=item.cricketLiveBean
            // A null inner bean or a null flag takes the unselected branch. Both branches set
            // every view, so reused rows drop old marks, and INVISIBLE keeps the animation's space
            // reserved.
            if (cricketLiveBean?.isSelected==true){
                root?.isSelected = true
                tvName?.isActivated = true
                laPlaying?.visibility = View.VISIBLE
            }else{
                tvName?.isActivated = false
                root?.isSelected = false
                laPlaying?.visibility = View.INVISIBLE
            }


            root?.setOnClick {
                listener.onLineClick(cricketLiveBean)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

}
