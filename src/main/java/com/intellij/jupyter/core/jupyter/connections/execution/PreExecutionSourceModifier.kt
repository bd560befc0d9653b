package com.intellij.jupyter.core.jupyter.connections.execution

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSessionId
import com.intellij.jupyter.core.jupyter.nbformat.JupyterKernelSpec
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** Rewrites code just before it is sent to the kernel. */
interface PreExecutionSourceModifier {
  /**
   * Returns the code to send; returning [source] unchanged leaves the code as it was.
   */
  fun amendSource(project: Project, sessionId: JupyterNotebookSessionId, kernelSpec: JupyterKernelSpec, source: String): String

  companion object {
    /**
     * Modifiers run in registration order, each seeing the previous one's output, so the order
     * between plugins matters.
     */
    val EP_NAME: ExtensionPointName<PreExecutionSourceModifier> = ExtensionPointName.create("com.intellij.jupyter.core.preExecutionSourceModifier")

    /** Every registered modifier applies in turn; with none the source is unchanged. */
    fun amendSource(project: Project, sessionId: JupyterNotebookSessionId, kernelSpec: JupyterKernelSpec, source: String): String =
      EP_NAME.extensionList.fold(source) { code, modifier -> modifier.amendSource(project, sessionId, kernelSpec, code) }
  }
}
