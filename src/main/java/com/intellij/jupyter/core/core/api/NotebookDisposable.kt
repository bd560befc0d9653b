/*
 * Provides coroutine scopes tied to the application or to a project, so notebook work started in
 * them is cancelled when the owning service is disposed.
 */
package com.intellij.jupyter.core.core.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

sealed class NotebookDisposable : Disposable, CoroutineScope {
  companion object {
    val forApp: NotebookDisposable get() = service<ForApp>()

    /**
     * A null project falls back to the application-wide scope.
     */
    fun forProject(project: Project?): NotebookDisposable = project?.service<ForProject>() ?: forApp
  }

  /**
   * SupervisorJob keeps one failed child from cancelling its siblings; the coroutine name shows
   * which level owns the scope.
   */
  override val coroutineContext: CoroutineContext = SupervisorJob() + CoroutineName(this::class.java.name)

  override fun dispose() {
    cancel("Disposed ${this::class.java.simpleName}")
  }

  @Service
  private class ForApp : NotebookDisposable()

  @Service(Service.Level.PROJECT)
  private class ForProject(project: Project) : NotebookDisposable()
}
