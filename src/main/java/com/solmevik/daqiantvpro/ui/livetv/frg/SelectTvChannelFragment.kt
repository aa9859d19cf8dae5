/*
 * Shows a dialog with two linked lists. The left list is driven by SelectTvChannelLeftPresenter
 * with a click handler. The right list uses SelectTvChannelRightPresenter with fragment callbacks
 * and a child-selection listener. onCreate reads the category and playing channel ids from
 * arguments. initData subscribes sticky to "live_tv_select_data", so an event posted before the
 * dialog opened is still delivered. It also subscribes to the view model's loaded and position
 * LiveData.
 */
package com.solmevik.daqiantvpro.ui.livetv.frg

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ItemBridgeAdapter
import busobserver.VideoUploadErrorObserver
import callbacks.FragmentCallbacks
import clicks.ItemClickHandler
import com.nornelix.base.view.BaseDialogMvvmFragment
import com.nornelix.base.widgets.focus.FixedFocusHighlightHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.event.LiveTvSelectEvent
import com.solmevik.daqiantvpro.databinding.FragmentSelectTvChannelBinding
import com.solmevik.daqiantvpro.presenter.SelectTvChannelLeftPresenter
import com.solmevik.daqiantvpro.presenter.SelectTvChannelRightPresenter
import listener.ChildSelectedListener
import observer.LambdaObserver

class SelectTvChannelFragment :
    BaseDialogMvvmFragment<FragmentSelectTvChannelBinding, SelectTvChannelViewModel>() {


    var leftPresenter: SelectTvChannelLeftPresenter? = null
    var leftRowsAdapter: ArrayObjectAdapter? = null

    var rightPresenter: SelectTvChannelRightPresenter? = null
    var rightRowsAdapter: ArrayObjectAdapter? = null

    /** The row of the right list that has the selection. */
    var selectedPosition = 0

    /**
     * Stays null only when no arguments were passed.
     */
    var categoryId: Long? = null
    var playingChannelId: Long? = null

    /**
     * Private, and exposed to the base class through getViewModel.
     */
    private val channelViewModel: SelectTvChannelViewModel by viewModels()


    override fun getViewModel(): SelectTvChannelViewModel {
        return channelViewModel
    }

    override fun initData() {
        super.initData()

        // observeSticky delivers the last event posted on this key, even one posted before this
        // observer was added.
        LiveEventBus.get("live_tv_select_data", LiveTvSelectEvent::class.java)
            .observeSticky(this, VideoUploadErrorObserver(this, 8))

        getViewModel().loadedLiveData.observe(this, LambdaObserver(SelectTvChannelActions(this, 0), 13))
        getViewModel().positionLiveData.observe(this, LambdaObserver(SelectTvChannelActions(this, 1), 13))
    }


    override fun initView() {
        super.initView()
        val left = SelectTvChannelLeftPresenter(ItemClickHandler(this, 17))
        leftPresenter = left
        val leftRows = ArrayObjectAdapter(left)
        leftRowsAdapter = leftRows
        val adapter = ItemBridgeAdapter(leftRows)

        // ZOOM_FACTOR_NONE means the focused item is highlighted as selected without being
        // enlarged.
        FixedFocusHighlightHelper.setupBrowseItemFocusHighlightWithSelected(adapter, FocusHighlight.ZOOM_FACTOR_NONE)
        binding.vgwLeft.adapter = adapter


        val right = SelectTvChannelRightPresenter(FragmentCallbacks(this, 17))
        rightPresenter = right
        val rightRows = ArrayObjectAdapter(right)
        rightRowsAdapter = rightRows
        val rightAdapter = ItemBridgeAdapter(rightRows)

        binding.vgwRight.setAdapter(rightAdapter)
        FixedFocusHighlightHelper.setupBrowseItemFocusHighlightWithSelected(rightAdapter, FocusHighlight.ZOOM_FACTOR_NONE)
        // Only the right list reports child selection, which is what keeps selectedPosition in
        // step.
        binding.vgwRight.setOnChildViewHolderSelectedListener(ChildSelectedListener(this, 3))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getLong returns 0 when the key is missing, so if arguments exist without
            // "param1", categoryId becomes 0 rather than null.
            categoryId = it.getLong("param1")
            playingChannelId = it.getLong("param2")
        }
    }

}
