// Stand-in for the host IDE's progress reporting of coroutines, so that the plug-in runs outside the IDE.
package com.intellij.platform.util.progress

/** Runs [action] with a reporter of its progress. */
suspend fun <T> reportRawProgress(action: suspend (reporter: RawProgressReporter) -> T): T = action(RawProgressReporter())
