// Stand-in for the host IDE's coroutine scope helpers, so that the plug-in runs outside the IDE.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A scope whose supervisor job is a child of this scope's job: cancelled with it, failing children do not cancel it. */
fun CoroutineScope.childScope(name: String, context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope =
  CoroutineScope(coroutineContext + context + SupervisorJob(coroutineContext.job) + CoroutineName(name))
