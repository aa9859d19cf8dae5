package com.solmevik.daqiantvpro.ui.livetv.frg

import adapter.ArrayItemAdapter
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.leanback.widget.e1_2
import busobserver.VideoUploadErrorObserver
import callbacks.FragmentCallbacks
import channel.SelectTvChannelActions
import channel.SelectTvChannelViewModel
import clicks.ItemClickHandler
import com.nornelix.base.view.BaseDialogMvvmFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.solmevik.daqiantvpro.bean.event.LiveTvSelectEvent
import com.solmevik.daqiantvpro.databinding.FragmentSelectTvChannelBinding
import helper.PresenterHelper
import listener.ChildSelectedListener
import observer.LambdaObserver
import presenter.ChannelCategoryPresenter
import presenter.ChannelItemPresenter
import util.AdapterUtils
import widgets.FocusViewWrapper

/**
 * Dialog that lists categories on the left and channels on the right.
 */
class SelectTvChannelFragment :
    BaseDialogMvvmFragment<FragmentSelectTvChannelBinding, SelectTvChannelViewModel>() {


    var leftPresenter: ChannelCategoryPresenter? = null
    var leftRowsAdapter: ArrayItemAdapter? = null

    var rightPresenter: ChannelItemPresenter? = null
    var rightRowsAdapter: ArrayItemAdapter? = null

    var presenterHelper: PresenterHelper? = null

    var firstArgId: Long? = null
    var secondArgId: Long? = null

    private val channelViewModel: SelectTvChannelViewModel by viewModels()


    override fun getViewModel(): SelectTvChannelViewModel {
        return channelViewModel
    }

    override fun initData() {
        super.initData()

        // A sticky observer also receives the last LiveTvSelectEvent posted before this dialog
        // existed.
        LiveEventBus.get("live_tv_select_data", LiveTvSelectEvent::class.java)
            .observeSticky(this, VideoUploadErrorObserver(this, 8))

        getViewModel().categoryState.observe(this, LambdaObserver(SelectTvChannelActions(this, 0), 13))
        getViewModel().channelState.observe(this, LambdaObserver(SelectTvChannelActions(this, 1), 13))
    }


    override fun initView() {
        super.initView()
        val left = ChannelCategoryPresenter(ItemClickHandler(this, 17))
        leftPresenter = left
        val leftRows = ArrayItemAdapter(left)
        leftRowsAdapter = leftRows
        val adapter = e1_2(leftRows)

        // The left adapter is configured before it is attached. The right one is attached first,
        // then configured.
        AdapterUtils.getPrivatePtr(adapter, 0)
        adapter.h = FocusViewWrapper()
        binding.vgwLeft.adapter = adapter


        val right = ChannelItemPresenter(FragmentCallbacks(this, 17))
        rightPresenter = right
        val rightRows = ArrayItemAdapter(right)
        rightRowsAdapter = rightRows
        val rightAdapter = e1_2(rightRows)

        binding.vgwRight.setAdapter(rightAdapter)
        AdapterUtils.getPrivatePtr(rightAdapter, 0)
        rightAdapter.h = FocusViewWrapper()
        binding.vgwRight.setOnChildViewHolderSelectedListener(ChildSelectedListener(this, 3))

    }

    /**
     * getLong returns 0 for a missing key. The ids are null only when there are no arguments at
     * all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstArgId = it.getLong("param1")
            secondArgId = it.getLong("param2")
        }
    }

}
