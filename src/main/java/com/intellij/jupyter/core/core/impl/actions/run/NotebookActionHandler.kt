/*
 * Base editor handler for the notebook run actions: an editor action's handler is offered for a
 * caret only in a notebook editor that is not a Jupyter console, and subclasses forward execution
 * to a backend action by id. The companion's debugger check is shared with the action update
 * logic, so enabling and execution use the same notebook lookup.
 */
package com.intellij.jupyter.core.core.impl.actions.run

import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.jupyter.actions.utils.JupyterDebugger
import com.intellij.jupyter.core.jupyter.helper.getNotebookFile
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

/**
 * Base handler for notebook editor actions. It is enabled only when a notebook editor is present
 * and the file is not a Jupyter console.
 */
@Suppress("DEPRECATION")
open class NotebookActionHandler : EditorActionHandler() {

  companion object {
    /**
     * Returns true when the event has no project or no notebook file, so a missing context counts
     * as not being under the debugger.
     */
    fun isNotUnderDebugger(event: AnActionEvent): Boolean {
      val project = event.project ?: return true
      val notebookFile = event.getNotebookFile() ?: return true
      return !JupyterDebugger.isUnderDebugger(project, notebookFile)
    }
  }

  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean {
    val notebookFile = dataContext?.getNotebookFile()?.file
    if (notebookFile != null && JupyterConsoleUtil.isJupyterConsoleFile(notebookFile)) {
      return false
    }
    // With a null data context this yields false, as it does when no notebook editor can be
    // resolved from the context.
    return dataContext?.let { NotebookDataContext.getNotebookEditor(it) } != null
  }

  /**
   * Resolves the registered action by id and runs it with the given event; subclasses pass a
   * backend action's simple class name as that id.
   */
  fun ActionUtil.performAction(actionId: String, event: AnActionEvent) {
    val action = getAction(actionId)!!
    performAction(action, event)
  }
}
