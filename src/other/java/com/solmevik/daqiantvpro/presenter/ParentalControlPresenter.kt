/*
 * Draws parental-control rating cards from ParentalControlBean items. A card is unlocked when its
 * rating is at or below maxRating. That single flag picks the lock icon, the level icon's alpha,
 * the title and content colours, and the card background, which also reacts to focus. Clicks pass
 * the bean to RatingSelectListener. maxRating is presenter state read during binding, so rows
 * already bound keep their look until they are rebound.
 */
package com.solmevik.daqiantvpro.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.bean.ParentalControlBean

/**
 * @Description: 家长控制
 */
class ParentalControlPresenter(private val listener: RatingSelectListener) : Presenter() {

    private var selectedLevel: Int = 0

    // 评级不高于此值的项目为解锁状态
    private var maxRating: Int = 0

    fun getSelectedLevel(): Int = selectedLevel

    fun getMaxRating(): Int = maxRating

    fun setSelectedLevel(level: Int) {
        this.selectedLevel = level
    }

    /**
     * Only rows bound after this call use the new threshold.
     */
    fun setMaxRating(maxRating: Int) {
        this.maxRating = maxRating
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_parental_control_rating, parent, false)
        return ParentalControlViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // A holder of another type, or an item that is not a ParentalControlBean, makes the bind
        // return silently.
        val vh = viewHolder as? ParentalControlViewHolder ?: return
        val data = item as? ParentalControlBean ?: return

        // For example, with maxRating 3, a rating of 3 is unlocked and a rating of 4 is locked.
        // With the default of 0, only ratings of 0 or below are unlocked.
        val isUnlock = data.rating <= maxRating

        vh.levelIcon.setImageResource(data.icon)
        vh.titleView.text = data.title
        vh.contentView.text = data.content

        vh.lockIcon.setImageResource(
            if (isUnlock) R.drawable.ic_parental_unlock
            else R.drawable.ic_parental_lock
        )

        // Locked cards dim the level icon to half alpha and switch the text to the transparent
        // colour resources.
        vh.levelIcon.alpha = if (isUnlock) 1f else 0.5f
        val titleColor = if (isUnlock) R.color.white else R.color.transparent_49
        val contentColor = if (isUnlock) R.color.color_C2C2CE else R.color.transparent_37
        vh.titleView.setTextColor(
            ContextCompat.getColor(vh.view.context, titleColor)
        )
        vh.contentView.setTextColor(
            ContextCompat.getColor(vh.view.context, contentColor)
        )


        // 初始背景绘制
        vh.updateBackground(isUnlock, vh.view.hasFocus())

        // 焦点变化
        vh.view.setOnFocusChangeListener { _, hasFocus ->
            vh.updateBackground(isUnlock, hasFocus)
        }

        // 点击
        vh.view.setOnClickListener {
            // The bean is reported on click whether the card is locked or unlocked.
            listener.onRatingSelected(data)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}

    interface RatingSelectListener {
        fun onRatingSelected(bean: ParentalControlBean)
    }
}
