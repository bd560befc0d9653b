/*
 * Splits the current notebook cell at the caret. The base updater gets two more rules: the action
 * is disabled while command-mode actions are enabled, and it is hidden when the selected cell's
 * type provider rejects splitting. A missing cell or provider counts as supported. On macOS,
 * repeat calls that come too quickly are dropped, using a file-level timestamp. The split itself
 * runs inside a write command on the interval at the caret line.
 */
package com.intellij.jupyter.core.core.impl.actions.split

import com.intellij.jupyter.core.core.api.actions.NotebookCellLinesEditHelper
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionBase
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesActionUtil
import com.intellij.jupyter.core.core.impl.actions.mode.JupyterCommandModeActionsHelper
import com.intellij.jupyter.core.fus.LoggableNotebookAction
import com.intellij.jupyter.core.jupyter.helper.selectedJupyterCell
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.SystemInfo

/**
 * Top-level, so all instances share it; it is read and written only on macOS.
 */
private var lastTimeActionPerformed: Long = 0

class NotebookSplitCellAction : NotebookCellLinesActionBase(), LoggableNotebookAction {

  override fun createActionUpdater() = super.createActionUpdater().derive {

    addEnabledProvider { _, e ->
      !JupyterCommandModeActionsHelper.isCommandModeActionEnabled(e.dataContext)
    }

    addEnabledAndVisibleProvider { _, e ->
      val cell = e.dataContext.selectedJupyterCell
      cell?.cellTypeProvider?.isSplitActionSupported() ?: true
    }
  }

  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines) {
    // On macOS, ignore repeated invocations within 200 ms
    if (SystemInfo.isMac) {
      val now = System.currentTimeMillis()
      // For example, with last=1000, now=1150 gives 150 < 200, so the call returns and the
      // timestamp stays unchanged; now=1250 goes ahead and stores 1250.
      if (now - lastTimeActionPerformed < 200) return
      lastTimeActionPerformed = now
    }

    // With no project, no split happens.
    val project = event.project ?: return

    // The split runs as one write command named after the action's template text.
    WriteCommandAction.writeCommandAction(project)
      .withName(templateText)
      .run<Throwable> {
        // The first interval from the iterator that starts at the caret's line is used as the cell
        // to split.
        val currentInterval = cellLines.intervalsIterator(editor.caretModel.logicalPosition.line).next()
        // Can be null; it is passed to the split utility unchanged.
        val editHelper = NotebookCellLinesEditHelper.getOrNull(editor)
        NotebookCellLinesActionUtil.trySplitCellAtOffset(editor, currentInterval, editor.caretModel.offset, cellLines, editHelper)
      }
  }
}
