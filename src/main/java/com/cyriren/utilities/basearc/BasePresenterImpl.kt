package com.cyriren.utilities.basearc

/**
 * Holds the screen between attachView and detachView; results arriving later find no view.
 * Presenters read it as `view` or `getView()`.
 */
open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    @get:JvmName("viewOrNull")
    var view: V? = null
        private set

    fun getView(): V? = view

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
