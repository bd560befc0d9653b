/*
 * Drives the cell-editing actions on notebooks opened through NotebookFixture. The assertions
 * compare the editor text, where each cell is a "#%%" (code) or "#%% md" (markdown) marker line
 * followed by its source. The private extensions do all editor reads and writes through edt: they
 * set the caret by line and column, read the caret position, the selected cell ordinals and a
 * cell's rendered state, select cells by ordinal, and run editor handlers by id. Each test opens a
 * notebook, runs actions by id, and checks text, selection and caret after every step.
 */
package com.intellij.jupyter.core.actions

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.core.impl.actions.insert.NotebookInsertCellAction
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.currentMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.impl.EditorImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class CellEditingActionsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Every notebook is written as n.ipynb in the test's temporary directory, with Python as the
   * language.
   */
  private fun open(vararg cells: Pair<String, String>) = NotebookFixture(dir, "n.ipynb", NotebookFixture.notebook("python", *cells))

  /**
   * The text selection is cleared first so it does not carry into the next action. The offset is
   * line start plus column. Example: in "#%%\na = 1\nb = 2", caret(1, 2) gives 4 + 2 = 6, just
   * before "=".
   */
  private fun NotebookFixture.caret(line: Int, column: Int = 0) = edt {
    editor.caretModel.primaryCaret.removeSelection()
    editor.caretModel.moveToOffset(editor.document.getLineStartOffset(line) + column)
  }

  private val NotebookFixture.caretAt get() = edt { editor.caretModel.logicalPosition.let { it.line to it.column } }
  /**
   * Returns the ordinals of the selected cells. The !! fails if the editor has no cell selection
   * model.
   */
  private val NotebookFixture.selected get() = edt { editor.cellSelectionModel!!.selectedCells.map { it.ordinal } }
  private fun NotebookFixture.rendered(ordinal: Int) = edt { NotebookCellInlayManager.get(editor)!!.getCell(ordinal).getMarkdownRendered() }
  /**
   * Maps each ordinal to its cell interval by index, so every ordinal must exist.
   */
  private fun NotebookFixture.selectCells(vararg ordinals: Int) =
    edt { editor.cellSelectionModel!!.selectCells(ordinals.map { NotebookCellLines.get(editor).intervals[it] }) }
  /**
   * Runs the editor action handler for the id directly, the path a key press takes, rather than
   * going through an AnAction.
   */
  private fun NotebookFixture.key(id: String) = edt { EditorActionManager.getInstance().execute(id, editor, (editor as EditorImpl).dataContext) }

  @Test
  fun `insert below and above, selected, in one undoable command`() {
    open("code" to "a", "code" to "b").use { f ->
      assertTrue(f.action("NotebookInsertCodeCellAction").isEnabled)
      // The caret starts at offset 0, inside cell 0, so the new empty cell becomes ordinal 1 and
      // is selected.
      assertEquals("#%%\na\n#%%\n\n#%%\nb", f.text)
      assertEquals(listOf(1), f.selected)
      f.action("NotebookInsertCodeCellAboveAction")
      // The cell inserted above takes ordinal 1 and the earlier empty cell moves to 2. The
      // selection [1] is now the new cell.
      assertEquals("#%%\na\n#%%\n\n#%%\n\n#%%\nb", f.text)
      assertEquals(listOf(1), f.selected)
      // One undo removes only the last insert, so each insert is a single command.
      f.action("\$Undo")
      assertEquals("#%%\na\n#%%\n\n#%%\nb", f.text)
      // A markdown cell goes below the last one and opens as source; the others stay rendered.
      f.caret(5)
      f.edt {
        // The action is built directly with CellType.MARKDOWN rather than looked up by id.
        val action = NotebookInsertCellAction(CellType.MARKDOWN)
        ActionUtil.performAction(action, AnActionEvent.createEvent(action, (f.editor as EditorImpl).dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, null))
      }
      // The markdown cell is appended at ordinal 3 with an empty source, so the text ends in "#%%
      // md\n".
      assertEquals("#%%\na\n#%%\n\n#%%\nb\n#%% md\n", f.text)
      assertEquals(listOf(3), f.selected)
      assertFalse(f.rendered(3))
    }
    // Without cells the new cell is the first.
    NotebookFixture(dir, "e.ipynb", NotebookFixture.notebook("python")).use { f ->
      f.action("NotebookInsertCodeCellAction")
      // An empty notebook yields only the marker line of the new cell.
      assertEquals("#%%\n", f.text)
    }
  }

  @Test
  fun `split at the caret only in edit mode and inside the source`() {
    open("code" to "a = 1\nb = 2").use { f ->
      f.caret(1, 2)
      // The fixture opens in command mode, where splitting is disabled.
      assertFalse(f.action("NotebookSplitCellAction").isEnabled)
      f.edt { f.editor.setMode(NotebookEditorMode.EDIT) }
      f.action("NotebookSplitCellAction")
      // The marker is inserted at offset 6, so the first half keeps "a " with its trailing space.
      assertEquals("#%%\na \n#%%\n= 1\nb = 2", f.text)
      // At a line start the marker takes the line break's place; on the marker line nothing splits.
      f.caret(4)
      f.action("NotebookSplitCellAction")
      assertEquals(5 to 0, f.caretAt)
      f.caret(0, 2)
      f.action("NotebookSplitCellAction")
      // The text equals the result of the line-start split alone, so the split on the marker line
      // changed nothing.
      assertEquals("#%%\na \n#%%\n= 1\n#%%\nb = 2", f.text)
    }
  }

  @Test
  fun `merge with a neighbour or the selected cells, only of one type`() {
    open("code" to "a", "code" to "b", "markdown" to "m", "markdown" to "n").use { f ->
      assertFalse(f.action("NotebookMergeCellAboveAction").isEnabled)
      f.caret(3)
      // Cell 1 is code and the cell below it is markdown, so they cannot merge.
      assertFalse(f.action("NotebookMergeCellBelowAction").isEnabled)
      f.action("NotebookMergeCellAboveAction")
      // The two code sources are joined with a line break into one cell.
      assertEquals("#%%\na\nb\n#%% md\nm\n#%% md\nn", f.text)
      f.selectCells(0, 1)
      // The selection mixes a code cell and a markdown cell, so merging is disabled.
      assertFalse(f.action("NotebookMergeSelectedCellsAction").isEnabled)
      f.caret(4)
      f.action("NotebookMergeCellBelowAction")
      assertEquals("#%%\na\nb\n#%% md\nm\nn", f.text)
      f.action("\$Undo")
      // Undo restores the two markdown cells at ordinals 1 and 2. Merging them as a selection
      // gives the same text, and the merged cell is selected.
      f.selectCells(1, 2)
      f.action("NotebookMergeSelectedCellsAction")
      assertEquals("#%%\na\nb\n#%% md\nm\nn", f.text)
      assertEquals(listOf(1), f.selected)
    }
  }

  @Test
  fun `select the cell above and below`() {
    open("code" to "a", "code" to "b").use { f ->
      assertFalse(f.action("NotebookSelectCellAboveAction").isEnabled)
      f.action("NotebookSelectCellBelowAction")
      assertEquals(listOf(1), f.selected)
      // Cell 1 is the last cell, so nothing lies below it.
      assertFalse(f.action("NotebookSelectCellBelowAction").isEnabled)
      f.action("NotebookSelectCellAboveAction")
      assertEquals(listOf(0), f.selected)
    }
  }

  @Test
  fun `markdown rendering, edit mode, section folding and heading navigation`() {
    open("markdown" to "# A", "code" to "x", "markdown" to "## B", "code" to "y", "markdown" to "# C").use { f ->
      f.selectCells(1)
      assertFalse(f.action("JupyterMarkdownToggleCellStateAction").isEnabled) // a code cell has nothing to render
      f.selectCells(0)
      // Markdown cells start rendered, so the first toggle shows the source.
      f.action("JupyterMarkdownToggleCellStateAction")
      assertFalse(f.rendered(0))
      // Set edit mode is disabled while the source is already shown. After toggling back to
      // rendered it runs, shows the source again and switches the editor to EDIT.
      assertFalse(f.action("JupyterMarkdownSetEditModeAction").isEnabled)
      f.action("JupyterMarkdownToggleCellStateAction")
      f.action("JupyterMarkdownSetEditModeAction")
      assertFalse(f.rendered(0))
      assertEquals(NotebookEditorMode.EDIT, f.edt { f.editor.currentMode })

      // No section is folded yet, so unfold is disabled.
      assertFalse(f.action("JupyterUnfoldMarkdownSectionAction").isEnabled)
      f.action("JupyterFoldMarkdownSectionAction")
      // The section of "# A" runs to the next heading of its level: the text after "# A" up to the end of "y".
      val folded = f.edt { f.editor.foldingModel.allFoldRegions.filter { !it.isExpanded && it.placeholderText == "..." }.map { it.startOffset to it.endOffset } }
      // "## B" is a deeper heading, so it stays inside the section that "# A" folds.
      assertEquals(listOf(f.text.indexOf("\n#%%\nx") to f.text.indexOf("\n#%% md\n# C")), folded)
      // The section is already folded, so fold is disabled.
      assertFalse(f.action("JupyterFoldMarkdownSectionAction").isEnabled)
      f.action("JupyterUnfoldMarkdownSectionAction")
      assertTrue(f.edt { f.editor.foldingModel.allFoldRegions.none { it.placeholderText == "..." } })

      f.caret(3)
      f.action("JupyterNavigateToNextMarkdownHeadingAction")
      assertEquals(listOf(2), f.selected)
      f.action("JupyterNavigateToPreviousMarkdownHeadingAction")
      assertEquals(listOf(0), f.selected)
      // Nothing before the first heading, nothing after the last one.
      f.action("JupyterNavigateToPreviousMarkdownHeadingAction")
      assertEquals(listOf(0), f.selected)
      f.caret(9)
      f.action("JupyterNavigateToNextMarkdownHeadingAction")
      assertEquals(9 to 0, f.caretAt)
    }
  }

  @Test
  fun `caret keys keep the caret in its cell in edit mode`() {
    open("code" to "ab\ncd", "code" to "ef").use { f ->
      // In command mode the host's own move runs.
      f.caret(2, 2)
      f.key("EditorRight")
      // In command mode the caret moves onto the marker line at 3,0.
      assertEquals(3 to 0, f.caretAt)
      f.edt { f.editor.setMode(NotebookEditorMode.EDIT) }
      f.caret(2, 2)
      f.key("EditorRight")
      // In edit mode the caret skips the marker and lands at the start of the next cell's source.
      assertEquals(4 to 0, f.caretAt)
      f.key("EditorLeft")
      assertEquals(2 to 2, f.caretAt)
      f.caret(4, 2)
      f.key("EditorRight")
      // At the end of the last cell, moving right does nothing.
      assertEquals(4 to 2, f.caretAt)
      f.caret(2, 1)
      f.key("EditorPageUpWithSelection")
      // The selection extends only to the start of the cell's source, not onto the marker line.
      assertEquals("ab\nc", f.edt { f.editor.caretModel.primaryCaret.selectedText })
      f.key("EditorTextEnd")
      // The first press stops at the end of the cell. The second goes to the end of the text at
      // 4,2.
      assertEquals(2 to 2, f.caretAt)
      f.key("EditorTextEnd")
      assertEquals(4 to 2, f.caretAt)
      f.key("EditorTextStart")
      f.key("EditorTextStart")
      // The first press goes to the start of cell 1's source. The second goes to the start of the
      // first cell's source at 1,0, not to the marker at 0,0.
      assertEquals(1 to 0, f.caretAt)
      // JupyterLab-style: the first press goes to the cell's border, the next one leaves the cell.
      JupyterSettings.getInstance().useJupyterLabStyleNavigation = true
      f.caret(2, 1)
      f.key("EditorDown")
      // The setting is global and is switched on before these presses. From 2,1 with no line below
      // in the cell, Down stops at the cell's end, 2,2.
      assertEquals(2 to 2, f.caretAt)
      f.key("EditorDown")
      // The second press leaves the cell and lands at the same column in the next cell's source.
      assertEquals(4 to 2, f.caretAt)
    }
  }
}
