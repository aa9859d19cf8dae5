/*
 * Fetches films similar to one movie through FilmRepository and posts them to moreLikeFilms for
 * the UI to observe. Set movieId before calling loadMoreLikeFilms.
 */
package com.solmevik.daqiantvpro.ui.film.fragment

import androidx.lifecycle.MutableLiveData
import com.nornelix.base.base.BaseViewModel
import com.solmevik.daqiantvpro.bean.respon.MovieResult
import com.solmevik.daqiantvpro.ui.film.FilmRepository
import network.ApiResult

class FilmMoreLikeFilmViewModel : BaseViewModel() {
    private val repository: FilmRepository by lazy { FilmRepository() }

    // 存储movieId
    var movieId: Long = 0L

    // 推荐电影列表数据（LiveData用于UI观察）
    var moreLikeFilms = MutableLiveData<ArrayList<MovieResult.MovieBean>>()

    // 加载推荐电影
    fun loadMoreLikeFilms() {
        // Zero is the unset value, so nothing is requested until a real id is assigned.
        if (movieId == 0L) return//有效性检查
        launch(
            {
                val result = repository.getMoreLikeFilms(movieId)
                // A failed result or null data posts nothing, so observers keep the previous list.
                if (result is ApiResult.Success) {
                    //post视图刷新
                    result.data?.let {
                        moreLikeFilms.postValue(it as ArrayList<MovieResult.MovieBean>)
                    }
                }
            },
            {}, //错误
            {},
            false,
            false
        )
    }

}
