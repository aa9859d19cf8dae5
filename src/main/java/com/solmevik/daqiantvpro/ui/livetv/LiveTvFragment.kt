/*
 * Builds the live TV home screen as a vertical list of rows. lazyInit creates a LiveTvPresenter,
 * wraps it in an ArrayObjectAdapter and then an ItemBridgeAdapter, and attaches that to the vgh
 * list with scroll and selection listeners. It then subscribes to view model LiveData and app-wide
 * bus events, routing each through LiveTvFragmentActions with its own index, before asking the
 * view model to load the home data. onAttach must run first, because lazyInit and onResume both
 * read hostActivity.
 */
package com.solmevik.daqiantvpro.ui.livetv

import analytics.AnalyticsHelper
import analytics.EventParams
import android.content.Context
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.FocusHighlightHelper
import androidx.leanback.widget.ItemBridgeAdapter
import busobserver.VideoUploadErrorObserver
import com.nornelix.base.ext.singleClick
import clicks.ItemClickHandler
import com.nornelix.base.base.BaseLazyMVVMFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.nornelix.base.utils.LiveDataBus
import com.solmevik.daqiantvpro.databinding.FragmentLiveTvBinding
import com.solmevik.daqiantvpro.log.LogEventManager
import com.solmevik.daqiantvpro.presenter.LiveTvPresenter
import com.solmevik.daqiantvpro.ui.main.MainActivity
import listener.ChildSelectedListener
import logparams.BundleParams
import observer.LambdaObserver
import util.Logger

class LiveTvFragment :
    BaseLazyMVVMFragment<FragmentLiveTvBinding, LiveTvViewModel>() {

    /**
     * Null until lazyInit runs; this holds the rows that the presenter renders.
     */
    var rowsAdapter: ArrayObjectAdapter? = null
    /**
     * Starts true, so onResume logs true until a scroll has come to rest at least once.
     */
    var topVisible = true
    /**
     * Set only in onAttach and never cleared here.
     */
    var hostActivity: MainActivity? = null

    var rowPresenter: LiveTvPresenter? = null

    /** Once a scroll settles, notes whether the list is back at its top. */
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // canScrollVertically(-1) is false when nothing lies above, so coming to rest at the
            // first row sets this to true.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) topVisible = !recyclerView.canScrollVertically(-1)
        }
    }

    val childSelectedListener = ChildSelectedListener(this, 2)


    /**
     * viewModels() scopes the view model to this fragment, so it survives view re-creation within
     * the fragment.
     */
    override val viewModel: LiveTvViewModel by viewModels()

    override fun lazyInit() {
        // The view model gets the view's lifecycle owner, while the observers below are bound to
        // the fragment itself.
        viewModel.mViewLifecycleOwner = viewLifecycleOwner

        // The tab view comes from the host's title bar, or is null when there is no host.
        binding.vgh.setTabView(hostActivity?.binding?.hgTitle)

        val presenter = LiveTvPresenter()
        rowPresenter = presenter
        // The adapter must exist before it is bridged and assigned, because rowsAdapter is how the
        // observed results reach the list.
        val rows = ArrayObjectAdapter(presenter)
        rowsAdapter = rows
        val adapter = ItemBridgeAdapter(rows)
        binding.vgh.adapter = adapter
        // The last argument, false, turns off the dimmer, so focused items are zoomed (large) but
        // not dimmed.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, FocusHighlight.ZOOM_FACTOR_LARGE, false)

        binding.vgh.addOnScrollListener(scrollListener)
        binding.vgh.addOnChildViewHolderSelectedListener(childSelectedListener)

        rowPresenter?.setOnItemClickListener(ItemClickHandler(this, 13))

        binding.layoutEmpty.tvRefresh.singleClick(LiveTvFragmentActions(this, 0)::onClick)

        // Observers use the fragment as lifecycle owner, so they stay active until the fragment is
        // destroyed, not just its view.
        viewModel.categoryLiveData.observe(this, LambdaObserver(LiveTvFragmentActions(this, 1), 12))
        viewModel.removedPosition.observe(this, LambdaObserver(LiveTvFragmentActions(this, 2), 12))

        LiveDataBus.instance.get("login_success")
            .observe(this, LambdaObserver(LiveTvFragmentActions(this, 3), 12))
        LiveEventBus.get("parental_controls", Boolean::class.java).observe(this, VideoUploadErrorObserver(this, 6))

        viewModel.stateLiveData.observe(this, LambdaObserver(LiveTvFragmentActions(this, 4), 12))
        viewModel.refreshDone.observe(this, LambdaObserver(LiveTvFragmentActions(this, 5), 12))
        viewModel.failed.observe(this, LambdaObserver(LiveTvFragmentActions(this, 6), 12))
        LiveDataBus.instance.get("logout")
            .observe(this, LambdaObserver(LiveTvFragmentActions(this, 7), 12))

        // With no attached activity, loadHome is skipped and the list stays empty.
        activity?.let {
            viewModel.loadHome(it)
        }

        Logger.log("LiveTvFragment====lazyInit")
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is a MainActivity.
        this.hostActivity = context as MainActivity
    }

    override fun onResume() {
        super.onResume()
        Logger.log("LiveTvFragment====onResume==topVisible==$topVisible")
        // The user record is refreshed on every resume, but only after categories have loaded and
        // the user is logged in (refreshUserRecords checks both).
        hostActivity?.let {

            with(viewModel) {
                refreshUserRecords(it)
            }
        }


        // Two separate EventParams are built, one bundle for each analytics sink, and both sinks
        // log the same event name.
        val logParams = EventParams()
        val analytics = AnalyticsHelper.getAnalytics()
        val firebaseParams = EventParams()
        analytics.logEvent("tv_livetv_pageview", firebaseParams.bundle)
        LogEventManager.getInstance().logEvent("tv_livetv_pageview", BundleParams(0, logParams.bundle))
    }
}
