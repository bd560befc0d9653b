/*
 * Helpers shared by the execution tests. pythonNotebook builds a fixture from short cell sources,
 * and backed and manager reach the notebook's backing file and its execution manager. status,
 * select and outputText read or change editor and model state on the event thread. until and
 * untilStopped poll, blocking the calling thread, until a kernel-driven condition holds.
 */
package com.intellij.jupyter.core.execution

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.ui.ProgressStatus
import org.junit.jupiter.api.Assertions.fail
import java.nio.file.Path

/** A Python notebook of code cells (markdown ones start with "md:"), opened in the editor; its cells run on a managed server the code starts. */
internal fun pythonNotebook(dir: Path, vararg sources: String) =
  NotebookFixture(dir, "nb.ipynb", notebook("python", *sources.map { if (it.startsWith("md:")) "markdown" to it.removePrefix("md:") else "code" to it }.toTypedArray()))

/**
 * Polls every 100 ms for at most 1200 tries, about two minutes. It returns as soon as check is
 * true and otherwise fails with the description.
 */
internal fun until(what: String, check: () -> Boolean) {
  repeat(1200) { if (check()) return; Thread.sleep(100) }
  fail<Unit>("timed out: $what")
}

/**
 * Calls takeBackend on the fixture's file on every access.
 */
internal val NotebookFixture.backed: BackedNotebookVirtualFile get() = BackedNotebookVirtualFile.takeBackend(file)

internal val NotebookFixture.manager: JupyterExecutionManager get() = JupyterExecutionManager.getInstance(project, backed)

internal fun NotebookFixture.status(cell: Int) = edt { NotebookCellInlayManager.get(editor)!!.getCell(cell).executionStatus.get() }

/**
 * Cell numbers index the NotebookCellLines intervals, which count markdown cells too.
 */
internal fun NotebookFixture.select(vararg cells: Int) = edt { editor.cellSelectionModel!!.selectCells(cells.map { NotebookCellLines.get(editor).intervals[it] }) }

/**
 * A null count accepts any stopped status. A given count also requires that execution count, so a
 * stopped status left over from an earlier run does not satisfy the wait.
 */
internal fun NotebookFixture.untilStopped(cell: Int, count: Int? = null) = until("cell $cell stops") {
  status(cell).let { it.status in setOf(ProgressStatus.STOPPED_OK, ProgressStatus.STOPPED_ERROR, ProgressStatus.CANCELLED) && (count == null || it.count == count) }
}

/** The cell's outputs as their copyable text, joined. */
internal fun NotebookFixture.outputText(cell: Int): String = edt {
  // Reads the backing notebook model. A cell without outputs yields "", and an output with no copy
  // text adds nothing.
  backed.notebook.getCell(cell).outputs?.getOutputs().orEmpty().joinToString("") { it.getTextForCopy() ?: "" }.trim()
}
