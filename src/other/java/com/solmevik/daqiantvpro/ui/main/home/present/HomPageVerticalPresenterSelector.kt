/*
 * Supplies one HomPageVerticalListRowPresenter, built and configured in init, for every row.
 * getPresenter returns map entry 0 for a CategoryBean and the field otherwise, and both are the
 * same object. getPresenters exposes a one-element array, so all rows share a single presenter.
 */
package com.solmevik.daqiantvpro.ui.main.home.present

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import com.solmevik.daqiantvpro.bean.respon.CategoryBean
import com.solmevik.daqiantvpro.ui.main.home.HomePageBannerEnumId

class HomPageVerticalPresenterSelector(
    context: Context,
    homePageBannerEnumId: HomePageBannerEnumId
) : PresenterSelector() {
    private var presenterMap: HashMap<Int, Presenter> = HashMap()
    private val presenters: ArrayList<Presenter> = ArrayList()
    var listRowPresenter: HomPageVerticalListRowPresenter
    private var context: Context? = context
    /**
     * Copied into the row presenter once in init, so it fixes the analytics code for every row.
     */
    private var bannerType: HomePageBannerEnumId? = homePageBannerEnumId
    init {
        listRowPresenter = HomPageVerticalListRowPresenter()
        // Built-in shadow, select dimming and child-foreground handling are all turned off.
        listRowPresenter?.isShadowEnabled = false
        listRowPresenter?.isSelectEffectEnabled = false // 我们自己处理
        listRowPresenter?.isKeepChildForeground = false
        listRowPresenter?.setHeaderPresenter(TitleRowHeadPresenter())
        listRowPresenter?.bannerType = bannerType
        presenterMap.put(0,listRowPresenter!!)
        //只添加一个过去
        if (!presenters.contains(listRowPresenter)) {
            presenters.add(listRowPresenter)
        }
    }

    override fun getPresenter(item: Any?): Presenter {
        var result: Presenter
        if (item is CategoryBean) {
            result = presenterMap.get(0) ?: listRowPresenter
        } else {
            result = listRowPresenter
        }
        return result
    }

    override fun getPresenters(): Array<Presenter> {
        return presenters.toTypedArray()
    }
}
