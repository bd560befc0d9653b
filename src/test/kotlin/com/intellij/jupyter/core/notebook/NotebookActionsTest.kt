/*
 * Drives notebook editor actions end to end, each inside a NotebookFixture over a temporary
 * directory: creating a notebook from the template, the cell type combo box, and usage statistics.
 * Each test queues dialog answers with DialogAnswers.add or builds an action event, performs the
 * action, and then checks the files, the selected editor, the shown dialog texts or the logged
 * events.
 */
package com.intellij.jupyter.core.notebook

import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.core.impl.actions.NotebookCellDropHandler
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropEvent
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropTarget
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path

class NotebookActionsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a notebook is made from the template and opened in the notebook editor, an existing name is refused`() {
    // The opened notebook supplies the project and editor context that the creation action runs
    // in.
    NotebookFixture(dir, "n.ipynb", notebook("kotlin", "code" to "1")).use { f ->
      DialogAnswers.add("sub/new")
      f.action("CreateNotebookAction")
      val created = dir.resolve("sub/new.ipynb")
      // The nbformat 4 marker shows the new file was filled from the template.
      assertTrue(Files.readString(created).contains("\"nbformat\": 4"))
      val file = LocalFileSystem.getInstance().findFileByNioFile(created)!!
      assertTrue(FileEditorManager.getInstance(f.project).getSelectedEditor(file) is JupyterFileEditor)
      DialogAnswers.add("sub/new")
      f.action("CreateNotebookAction")
      // The second request for the same name fails, and the error text names only new.ipynb, not
      // its folder.
      assertEquals("[error] New Jupyter Notebook: File new.ipynb already exists", DialogAnswers.shownTexts().last())
    }
  }

  @Test
  fun `the cell type combo box shows the selected cells' common type and opens the convert group`() {
    NotebookFixture(dir, "n.ipynb", notebook("kotlin", "markdown" to "# T", "code" to "1")).use { f ->
      f.edt { f.editor.caretModel.moveToOffset(f.text.length) }
      // Clicked in the toolbar, the popup goes under the clicked component.
      val combo = ActionManager.getInstance().getAction("JupyterCellTypeComboBox")!!
      // This synthetic click on the editor component becomes the event's input event, so the
      // action sees a toolbar click.
      val click = MouseEvent(f.editor.contentComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)
      val event = AnActionEvent.createEvent(combo, (f.editor as EditorImpl).dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.TOOLBAR, click)
      f.edt { ActionUtil.performAction(combo, event) }
      // The text shows the caret cell's type, Code.
      assertEquals("Code", event.presentation.text)
      assertTrue(DialogAnswers.shownTexts().last().startsWith("[popup]"))
      // The selection now spans a markdown cell and a code cell, which share no type, so the combo
      // box hides.
      f.edt { f.editor.caretModel.primaryCaret.setSelection(0, f.text.length) }
      assertFalse(f.action("JupyterCellTypeComboBox").isVisible)
    }
  }

  @Test
  fun `usage statistics record the notebook's opening, cell edits and cell drops`() {
    NotebookFixture(dir, "n.ipynb", notebook("kotlin", "markdown" to "# T", "code" to "1")).use { f ->
      fun logged(event: String) = LoggedEvents.events.any { it.eventId == event }
      // The opening events can arrive after the editor opens, so this polls up to 100 times, 100
      // ms apart, for about ten seconds.
      repeat(100) { if (!logged("notebook.opened")) Thread.sleep(100) }
      assertTrue(logged("notebook.opened") && logged("notebook.loaded.time"))
      f.action("NotebookInsertCodeCellAction")
      assertTrue(LoggedEvents.events.any { it.groupId == "file.types.usage" && it.data["file"] == "n.ipynb" })
      f.edt {
        val cells = NotebookCellInlayManager[f.editor]!!.cells
        // Drops cell 0, the markdown cell, below the last cell. It runs on the EDT because it
        // changes editor state.
        NotebookCellDropHandler.get(f.editor)!!.drop(CellDropEvent(cells[0], CellDropTarget.BelowLastCell))
      }
      assertTrue(logged("cell.dropped"))
      // After the drop, the markdown cell, written in its #%% md form, ends the text. The text
      // itself is the failure message.
      assertTrue(f.text.endsWith("#%% md\n# T"), f.text)
    }
  }
}
