/*
 * Configures each home row's grid with 30 dp item spacing and aligned focus scrolling, and
 * installs one click handler. The handler takes the row's header name, reports the click with a
 * code chosen from bannerType, and opens FilmDetailActivity with the item's redirectId.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import utils.DimenUtils
import android.annotation.SuppressLint
import android.app.Activity
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import com.solmevik.daqiantvpro.bean.respon.CategoryHomeContent
import com.solmevik.daqiantvpro.ui.film.FilmDetailActivity
import com.solmevik.daqiantvpro.ui.main.BaseListRowPresenter
import com.solmevik.daqiantvpro.ui.main.home.HomePageBannerEnumId
import report.AnalyticsReporter

class HomPageVerticalListRowPresenter : BaseListRowPresenter() {
    companion object {
        private const val TAG = "HomPageVerticalListRowP"
    }

    /**
     * Set by the selector at construction. SELETED reports code 1, FILM reports 2 and TV reports
     * 3. Null or any other value skips the report, but the detail screen still opens.
     */
    var bannerType: HomePageBannerEnumId? = null
    @SuppressLint("RestrictedApi")
    override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder?) {
        super.initializeRowViewHolder(holder)
        holder as ListRowPresenter.ViewHolder
        //设置item之间的间隔
        val gridView = holder.gridView
        gridView.setHorizontalSpacing (DimenUtils.dpToPx(holder.gridView.context, 30f))
        // FOCUS_SCROLL_ALIGNED scrolls so that the focused item sits at the grid's alignment
        // position.
        gridView.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ALIGNED

        setOnItemViewClickedListener { _, item, holders, row ->
            val activityName = if (row is ListRow) {
                val headerItem = row.headerItem
                val columnName = headerItem.name

                columnName
            } else {
                ""
            }
            // Clicks on anything other than CategoryHomeContent do nothing, not even a report.
            if (item !is CategoryHomeContent) return@setOnItemViewClickedListener
            val context = (holders as ListRowPresenter.ViewHolder).gridView?.context
                ?: return@setOnItemViewClickedListener
            when(bannerType){
                HomePageBannerEnumId.SELETED  -> {
                    AnalyticsReporter.reportItemClick(1,activityName,item.title?:"")
                }
                HomePageBannerEnumId.FILM ->{
                    AnalyticsReporter.reportItemClick(2,activityName,item.title?:"")
                }
                HomePageBannerEnumId.TV ->{
                    AnalyticsReporter.reportItemClick(3,activityName,item.title?:"")
                }
                else -> {

                }
            }
            // The cast requires the grid's context to be an Activity, otherwise a
            // ClassCastException is thrown.
            FilmDetailActivity.start(context as Activity, item.redirectId)
        }
    }


}
