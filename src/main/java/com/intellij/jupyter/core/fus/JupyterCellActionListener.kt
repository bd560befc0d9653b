/*
 * Counts notebook actions as edits of the notebook file in the file-type usage statistics, once
 * each action has finished.
 */
package com.intellij.jupyter.core.fus

import com.intellij.internal.statistic.collectors.fus.fileTypes.FileTypeUsageCounterCollector
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.fileEditor.FileDocumentManager

class JupyterCellActionListener : AnActionListener {
  override fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {
    // Only loggable notebook actions that are not selection related count; any other action is
    // ignored.
    if (action !is LoggableNotebookAction || !action.isNotSelectionRelatedAction()) return
    val dataContext = event.dataContext
    // Without a notebook editor, a project or a backing file, the listener returns quietly and
    // logs nothing.
    val editor = NotebookDataContext.getNotebookEditor(dataContext) ?: return
    val project = editor.project ?: return
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return
    FileTypeUsageCounterCollector.triggerEdit(project, file)
  }
}
