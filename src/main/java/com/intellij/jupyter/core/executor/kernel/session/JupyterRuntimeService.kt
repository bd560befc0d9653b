package com.intellij.jupyter.core.executor.kernel.session

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.kernel.session.input.JupyterKernelInputListener
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterVerifySessionException
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendKernelInfoRequestAndWaitReply
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendValidateTaskAndWaitReply
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap

/** Holds the kernel session of each notebook of the project; sessions are built by [JupyterNotebookSessionFactory]. */
@Service(Service.Level.PROJECT)
class JupyterRuntimeService(val project: Project, val coroutineScope: CoroutineScope) : Disposable {
  /** The session for a file and whether it was built by this call. */
  data class SessionResult(val session: JupyterNotebookSession, val isNew: Boolean)

  /**
   * A disposed session may remain here until deleted; getSession treats it as absent.
   */
  private val sessions = ConcurrentHashMap<BackedNotebookVirtualFile, JupyterNotebookSession>()
  /**
   * One mutex per file: concurrent requests for the same file build a single session, while
   * different files build in parallel.
   */
  private val locks = ConcurrentHashMap<BackedNotebookVirtualFile, Mutex>()

  fun getSession(file: BackedNotebookVirtualFile): JupyterNotebookSession? = sessions[file]?.takeIf { !it.isDisposed }

  /** The live session of [file], or a new one; listeners are told of a new session. */
  suspend fun getOrCreateSession(file: BackedNotebookVirtualFile): JupyterNotebookSession {
    // Only the check-and-build step runs under the lock.
    val result = locks.computeIfAbsent(file) { Mutex() }.withLock { GetOrCreateSessionLambda(this, file).invoke() }
    // Runs after the lock is released: Mutex is not reentrant, so a listener asking for the same
    // session does not wait on itself.
    if (result.isNew) JupyterExecutionListener.sessionCreated(result.session)
    return result.session
  }

  /**
   * Reuses a live session; otherwise builds one and checks that its kernel answers, with the timings of the
   * session factory: each attempt waits its delay, then for the kernel info and, where enabled, for the validate task.
   */
  internal suspend fun buildOrReuseSession(file: BackedNotebookVirtualFile): SessionResult {
    getSession(file)?.let { return SessionResult(it, false) }
    val session = JupyterNotebookSessionFactory.buildSession(project, file)
    session.registerCallback(JupyterKernelInputListener(session))
    val timings = JupyterNotebookSessionFactory.getSessionTimings(project, file)
    var failure: Throwable? = null
    // With a maximum of 0 attempts the loop never runs, failure stays null, and the session is
    // kept without verification.
    for (attempt in 1..timings.sessionStartMaxAttemptCount) {
      delay(timings.beforeVerificationDelay(attempt))
      val reply = session.sendKernelInfoRequestAndWaitReply(timings.sessionStartTimeout(attempt))
      // Kernel info is stored even when the validate task later fails.
      reply.getOrNull()?.let { session.kernelInfo = it }
      // The validate task is sent only after the kernel info reply succeeded.
      val verified = if (reply.isFailure || !timings.sessionValidateTaskEnabled) reply
                     else session.sendValidateTaskAndWaitReply(timeout = timings.sessionVerificationTimeout(attempt))
      failure = verified.exceptionOrNull()
      // The first verified attempt ends the loop; otherwise the last attempt's failure is the one
      // thrown.
      if (failure == null) break
    }
    if (failure != null) {
      // A session that never verified is disposed and never stored.
      Disposer.dispose(session)
      throw JupyterVerifySessionException(project, failure)
    }
    sessions[file] = session
    // Registered as a child of the service, so sessions are disposed along with it.
    Disposer.register(this, session)
    return SessionResult(session, true)
  }

  /** Ends the session of [file] (its kernel too) and waits until it is deleted, at most the factory's disposal timeout. */
  suspend fun deleteSession(file: BackedNotebookVirtualFile) {
    // Removed before disposal, so concurrent callers build a new session instead of getting the
    // dying one.
    val session = sessions.remove(file) ?: return
    Disposer.dispose(session)
    // Returns early on timeout, or when the session has no disposing deferred.
    withTimeoutOrNull(JupyterNotebookSessionFactory.getSessionTimings(project, file).sessionDisposalTimeout) { session.disposingDeferred?.await() }
  }

  override fun dispose() {
    // Sessions are disposed by Disposer as children of the service; clearing only drops the
    // references.
    sessions.clear()
  }

  companion object {
    /**
     * Returns null for a disposed project instead of requesting its service.
     */
    fun getInstance(project: Project): JupyterRuntimeService? = if (project.isDisposed()) null else project.service<JupyterRuntimeService>()
  }
}
