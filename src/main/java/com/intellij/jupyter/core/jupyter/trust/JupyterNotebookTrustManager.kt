package com.intellij.jupyter.core.jupyter.trust

import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

/**
 * Whether a notebook's scripts and HTML outputs may run: a notebook is trusted once the user trusts it (for
 * the rest of the session); an output is trusted in a trusted notebook or when its cell ran in this session.
 */
class JupyterNotebookTrustManager private constructor(private val editor: EditorImpl) {
  /**
   * Null when the editor has no notebook file; such an editor is never trusted.
   */
  private val path: String? get() = editor.notebookFileOrNull?.originFile?.path

  /**
   * The set lives in an app service, so trust is shared across projects and lost on restart.
   */
  val isNotebookTrusted: Boolean
    get() = path?.let { it in service<TrustedNotebooks>().paths } == true

  fun trustNotebook() {
    // Does nothing when the editor has no notebook file.
    path?.let { service<TrustedNotebooks>().paths.add(it) }
  }

  /**
   * Any execution status on the cell counts as having run, whatever its result.
   */
  fun isOutputTrusted(pointer: NotebookIntervalPointer): Boolean =
    isNotebookTrusted || NotebookCellInlayManager.get(editor)?.getCell(pointer)?.executionStatus?.get()?.status != null

  /** The notebooks trusted in this session, by path. */
  @Service(Service.Level.APP)
  class TrustedNotebooks {
    val paths: MutableSet<String> = ConcurrentHashMap.newKeySet()
  }

  companion object {
    private val KEY = Key.create<JupyterNotebookTrustManager>("JupyterNotebookTrustManager")

    /**
     * Replaces any manager installed on this editor before.
     */
    fun install(editor: EditorImpl) = editor.putUserData(KEY, JupyterNotebookTrustManager(editor))

    operator fun get(editor: Editor): JupyterNotebookTrustManager? = editor.getUserData(KEY)
  }
}
