/*
 * The contract a screen's presenter keeps: a view attached, then detached.
 */
package com.cyriren.utilities.basearc

interface BasePresenter<V : BaseView> {
    fun attachView(view: V)
    fun detachView()
}
