/*
 * Records the source text of each cell whose execution starts in one notebook editor. getOrInstall
 * attaches one provider to the editor and registers it as a listener for as long as the editor
 * lives. history returns a copy.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.cell.JupyterCellTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

/** The sources of the cells run from a notebook editor, oldest first, while the editor is open. */
class JupyterExecutionHistoryProvider private constructor(private val editor: Editor) : JupyterExecutionListener {
  private val entries = CopyOnWriteArrayList<String>()

  val history: List<String> get() = entries.toList()

  override suspend fun taskStarted(task: JupyterExecutionTask) {
    // Tasks that are not cell tasks, or that belong to another notebook file, are skipped; so is a
    // cell whose pointer no longer resolves.
    if (task !is JupyterCellTask || task.notebookVirtualFile != editor.notebookFileOrNull) return
    val interval = task.cellPointer.get() ?: return
    entries += interval.getContentText(editor.document)
  }

  companion object {
    private val KEY = Key.create<JupyterExecutionHistoryProvider>("JupyterExecutionHistoryProvider")

    /**
     * Synchronized so that two concurrent calls cannot both create and register a provider.
     */
    @Synchronized
    fun getOrInstall(editor: EditorImpl): JupyterExecutionHistoryProvider =
      editor.getUserData(KEY) ?: JupyterExecutionHistoryProvider(editor).also {
        editor.putUserData(KEY, it)
        JupyterExecutionListener.register(editor.disposable, it)
      }
  }
}
