/*
 * Tests the run actions other than plain Run Cell on a Python notebook with a markdown cell in it.
 * Each test selects cells with select, triggers an action by its registered id, and then waits for
 * a target cell to reach an expected execution count. Counts rise across runs on the same kernel,
 * so the expected numbers trace the exact order in which cells ran.
 */
package com.intellij.jupyter.core.execution

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The run actions beside Run Cell, through their registered ids, on a kernel the code starts. */
class JupyterRunActionsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `run all, all above and all below`() = pythonNotebook(dir, "x = 1", "md:# Section", "x += 1", "x * 10").use { f ->
    f.select(0)
    // With the first cell selected there is nothing above it, so Run All Above is disabled.
    assertFalse(f.action("NotebookRunAllAboveAction").isEnabled)
    val runAll = ActionManager.getInstance().getAction("NotebookRunAllAction")!!
    // The event's data context supplies only the project. Updating Run All with it leaves the
    // action disabled.
    val noPsi = AnActionEvent.createEvent(runAll, DataContext { if (it == CommonDataKeys.PROJECT.name) f.project else null }, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, null)
    f.edt { runAll.update(noPsi) }
    assertFalse(noPsi.presentation.isEnabled)
    f.action("NotebookRunAllAction")
    f.untilStopped(3, count = 3)
    // Markdown cells do not run, so the counts are 1, none, 2 and 3.
    assertEquals(listOf(1, null, 2, 3), (0..3).map { f.status(it).count })
    f.select(3)
    f.action("NotebookRunAllAboveAction")
    // From cell 3, cells 0 and 2 run as executions 4 and 5, leaving x at 2. Cell 3 keeps count 3.
    f.untilStopped(2, count = 5)
    assertEquals(listOf(4, 5, 3), listOf(0, 2, 3).map { f.status(it).count })
    f.select(2)
    f.action("NotebookRunAllBelowAction")
    // From cell 2, cells 2 and 3 run as 6 and 7: x becomes 3, and cell 3 shows 30. Cell 0 stays at
    // 4.
    f.untilStopped(3, count = 7)
    assertEquals("30", f.outputText(3))
    assertEquals(4, f.status(0).count)
  }

  @Test
  fun `run and select below, run and insert below`() = pythonNotebook(dir, "x = 1", "x + 1").use { f ->
    f.action("NotebookRunCellSelectBelowAction")
    // The selection moves to cell 1 right away, before the run has finished.
    assertEquals(listOf(1), f.edt { f.editor.cellSelectionModel!!.selectedCells.map { it.ordinal } })
    f.untilStopped(0)
    f.action("NotebookRunCellInsertBelowAction")
    f.untilStopped(1)
    assertEquals("2", f.outputText(1))
    // Run and Insert Below adds a third cell and selects it.
    assertEquals(3, f.edt { NotebookCellLines.get(f.editor).intervals.size })
    assertEquals(listOf(2), f.edt { f.editor.cellSelectionModel!!.selectedCells.map { it.ordinal } })
  }

  @Test
  fun `run a markdown section runs the code cells of the section`() = pythonNotebook(dir, "x = 1", "md:# A", "x = 2", "x", "md:# B", "x").use { f ->
    f.select(1)
    // Selecting heading "# A" runs its code cells 2 and 3, so x is set to 2 and then shown.
    f.action("RunMarkdownSectionEditorAction")
    f.untilStopped(3)
    assertEquals("2", f.outputText(3))
    // Cells outside the section, before "# A" and after "# B", never run.
    assertNull(f.status(0).count)
    assertNull(f.status(5).count)
  }
}
