/*
 * Chooses a session factory for a notebook file from the registered extensions, then either
 * reports its timings or builds a session with it. Both companion methods take the first
 * extension, in extension list order, whose suspend checkIsSupported returns true. Building also
 * reports the factory class, elapsed milliseconds and success to JupyterConnectionsCollector.
 */
package com.intellij.jupyter.core.executor.kernel.session

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.fus.JupyterConnectionsCollector
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface JupyterNotebookSessionFactory {
    suspend fun checkIsSupported(file: BackedNotebookVirtualFile, project: Project): Boolean

    suspend fun buildSession(project: Project, file: BackedNotebookVirtualFile): JupyterNotebookSession

    /**
     * Factories that don't override this use the defaults, and the companion lookup also falls
     * back to DEFAULT when no factory supports the file.
     */
    fun getSessionTimings(): SessionVerificationTimings = SessionVerificationTimings.DEFAULT

    companion object {
        private val EP_NAME = ExtensionPointName<JupyterNotebookSessionFactory>("com.intellij.jupyter.core.notebookSessionFactory")

        /** The timings of the factory that builds the sessions of [file]. */
        suspend fun getSessionTimings(project: Project, file: BackedNotebookVirtualFile): SessionVerificationTimings =
            EP_NAME.extensionList.firstOrNull { it.checkIsSupported(file, project) }?.getSessionTimings() ?: SessionVerificationTimings.DEFAULT

        suspend fun buildSession(project: Project, file: BackedNotebookVirtualFile): JupyterNotebookSession {
            // If no factory supports the file, error throws IllegalStateException before any
            // timing is logged.
            val factory = EP_NAME.extensionList.firstOrNull { it.checkIsSupported(file, project) }
                          ?: error("Could not find Jupyter notebook session factory")
            val start = System.currentTimeMillis()
            try {
                val session = factory.buildSession(project, file)
                JupyterConnectionsCollector.logJupyterSessionStart(factory.javaClass, System.currentTimeMillis() - start, true)
                return session
            }
            catch (t: Throwable) {
                // Any failure is logged with its elapsed time, including cancellation since
                // Throwable is caught, and then the same throwable is rethrown.
                JupyterConnectionsCollector.logJupyterSessionStart(factory.javaClass, System.currentTimeMillis() - start, false)
                throw t
            }
        }
    }
}
