// Stand-in for the host IDE's small utility functions, so that the plug-in runs outside the IDE.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import java.net.URI
import java.net.URLDecoder

/** This value cast to [T], or null when it is not a [T]. */
inline fun <reified T> Any?.asSafely(): T? = this as? T

/** Cancels the job when [disposable] is disposed. */
fun Job.cancelOnDispose(disposable: Disposable): Job {
  Disposer.register(disposable) { cancel() }
  return this
}

/** A disposable that lives as long as the scope; disposing it cancels the scope. */
fun CoroutineScope.asDisposable(): Disposable {
  val disposable = Disposer.newDisposable("scope")
  coroutineContext.job.invokeOnCompletion { Disposer.dispose(disposable) }
  Disposer.register(disposable) { cancel() }
  return disposable
}

/** The decoded parameters of the URI's query. */
fun URI.getQueryParameters(): Map<String, String> =
  rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
  }
