/*
 * Loads hot cricket matches through CricketDetailRepository, keeps the last list in hotMatches and
 * republishes only when a new result differs from it. The loading flag blocks overlapping
 * requests, and the last block passed to launch clears it and posts completedLiveData.
 * mViewLifecycleOwner must be set before loadHotMatches is called, because launch receives it.
 */
package com.solmevik.daqiantvpro.ui.cricket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.bean.respon.CricketHotMatchBean
import com.solmevik.daqiantvpro.ui.cricketdetail.CricketDetailRepository
import java.util.concurrent.atomic.AtomicBoolean
import log.Logger
import state.ApiResult

class CricketViewModel : BaseViewModel() {
    private val cricketRepository by lazy { CricketDetailRepository() }

    var loading = AtomicBoolean(false)

    lateinit var mViewLifecycleOwner: LifecycleOwner

    var hotMatches = mutableListOf<CricketHotMatchBean>()
    var hotMatchesLiveData = MutableLiveData<List<CricketHotMatchBean>>()
    var completedLiveData = MutableLiveData<Boolean>()

    /**
     * 热门比赛
     */
    private suspend fun fetchHotMatches(): ApiResult<List<CricketHotMatchBean>?> {
        return cricketRepository.getHotMatches()
    }

    /**
     * 加载热门比赛
     */
    fun loadHotMatches() {
        // Returns early while a request is in flight, so repeated calls do not stack requests.
        if (loading.get()) {
            return
        }
        loading.set(true)
        launch(mViewLifecycleOwner, {
            when (val result = fetchHotMatches()) {
                is ApiResult.Success -> {
                    result.data?.let {
                        // List equality compares elements in order using their equals, so a repeat
                        // of the same matches skips the copy and the post.
                        if (it == hotMatches) {
                            Logger.debug("tv CricketHot===111")
                        } else {
                            Logger.debug("tv CricketHot===222")
                            // The contents are copied rather than the reference kept, so the next
                            // comparison runs against this snapshot.
                            hotMatches.clear()
                            hotMatches.addAll(it)
                            hotMatchesLiveData.postValue(it)
                        }
                    }
                }

                is ApiResult.Failure -> {

                }
            }
        }, {

        }, {
            loading.set(false)
            completedLiveData.postValue(true)
        })
    }

}
