package com.solmevik.daqiantvpro.ui.film

/**
 * The film page's loading indicator: its state is handed to the screen as the view model's
 * loadingStr (a message while loading, null when done); the page asks for the small one.
 */
object Loading {

    var large = true
        private set

    fun enable(post: (String?) -> Unit) = post("loading")

    fun disable(post: (String?) -> Unit) = post(null)

    fun setLoadingSize(large: Boolean) {
        this.large = large
    }
}
