package com.intellij.jupyter.core.executor.kernel.session

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile

/**
 * Suspend block used by [JupyterRuntimeService] to build or reuse the session for [file].
 */
internal class GetOrCreateSessionLambda(
  private val service: JupyterRuntimeService,
  private val file: BackedNotebookVirtualFile,
) : suspend () -> JupyterRuntimeService.SessionResult {
  /**
   * Each invocation calls the service again rather than caching, so one instance can be run
   * repeatedly for the same file.
   */
  override suspend fun invoke(): JupyterRuntimeService.SessionResult =
    service.buildOrReuseSession(file)
}
