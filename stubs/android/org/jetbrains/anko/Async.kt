// Stand-in for Anko's async helpers: doAsync runs its block on a background thread, uiThread and
// Context.runOnUiThread run theirs on the main thread.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val background = Executors.newCachedThreadPool { Thread(it, "doAsync").apply { isDaemon = true } }

private fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return background.submit(Callable {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    })
}

/** Runs f with the receiver of doAsync on the main thread, unless that receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    onMain { f(ref) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMain { f() }
