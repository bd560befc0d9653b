/*
 * Tests that an .ipynb file opens in the notebook editor and behaves as one. Each test writes a
 * generated notebook into a per-test temp directory through NotebookFixture and drives the editor
 * on the event thread with edt. It then checks the marker-based document text, the cell inlays,
 * the toolbar, range guards, state restored on reopening, or the licence-dependent viewer mode.
 * The type helper changes the document, and source reads the file back from disk, so saved-content
 * checks hold only after an explicit saveDocument. Fixtures are closed with use, and the reopening
 * test relies on state kept when its first fixture closes.
 */
package com.intellij.jupyter.core.editor

import com.fasterxml.jackson.databind.node.ArrayNode
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.editor.markdown.MarkdownEditorCell
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.editor.toolbar.editor.JupyterFileEditorToolbar
import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCellOutputSize
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.JComponentFileEditor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.LicensingFacade
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path

class NotebookEditorTest {
  /**
   * JUnit injects a fresh directory for each test, and every fixture here writes "n.ipynb" into
   * it, the path that source reads back.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * Document changes must run inside a write command on the event thread. The offset counts in the
   * editor text, which includes the cell marker lines, not in the JSON source.
   */
  private fun NotebookFixture.type(offset: Int, text: String) =
    edt { WriteCommandAction.runWriteCommandAction(project) { editor.document.insertString(offset, text) } }

  /**
   * Parses the file on disk, so it sees only what was last saved. A cell's source is stored as an
   * array of strings, which are concatenated with no separator added.
   */
  private fun source(cell: Int) = jackson.readTree(Files.readString(dir.resolve("n.ipynb")))["cells"][cell]["source"].joinToString("") { it.asText() }

  @Test
  fun `a notebook opens wired in the notebook editor, takes typing and saves`() {
    NotebookFixture(dir, "n.ipynb", notebook("python", "code" to "x = 1", "markdown" to "# T")).use { f ->
      assertTrue(f.fileEditor is JupyterFileEditor)
      // Each cell is shown as a marker line followed by its body: "#%%" for code, "#%% md" for
      // markdown. No newline follows the last cell.
      assertEquals("#%%\nx = 1\n#%% md\n# T", f.text)
      // One inlay cell exists for each notebook cell, two here.
      assertEquals(2, f.edt { NotebookCellInlayManager[f.editor]!!.cells.size })
      val toolbar = (f.editor as EditorImpl).headerComponent as JupyterFileEditorToolbar
      // Collects the registered action id of every ActionButton, descending into every other child
      // component as a container.
      fun ids(c: Container): List<String?> = c.components.flatMap { if (it is ActionButton) listOf(ActionManager.getInstance().getId(it.action)) else ids(it as Container) }
      assertTrue(ids(toolbar).containsAll(listOf("NotebookRunCellAction", "JupyterCellTypeComboBox", "JupyterTrustAction")))
      // Offset 4 is just past "#%%\n", so the caret starts at the first cell's body rather than on
      // its marker line.
      assertEquals(4, f.edt { f.editor.caretModel.offset })
      // Trailing spaces stay: the notebook's options turn the host's strip-on-save off.
      f.type(f.editor.document.getLineEndOffset(1), "0  ")
      f.edt { FileDocumentManager.getInstance().saveDocument(f.editor.document) }
      // The saved code cell keeps both trailing spaces, and the markdown cell is written back
      // unchanged.
      assertEquals("x = 10  ", source(0))
      assertEquals("# T", source(1))

      // A file that cannot be read opens, on the host's asynchronous path, as the corrupted-file placeholder.
      val broken = LocalFileSystem.getInstance().findFileByNioFile(Files.createDirectory(dir.resolve("broken.ipynb")))!!
      // A directory named broken.ipynb cannot be read as a file. Opening it still yields exactly
      // one editor.
      val editor = FileEditorManager.getInstance(f.project).openFile(broken, true).single()
      assertTrue(editor is JComponentFileEditor)
    }
  }

  @Test
  fun `cell marker lines are guarded and keep the caret out`() {
    NotebookFixture(dir, "n.ipynb", notebook("python", "markdown" to "# T", "code" to "x = 1")).use { f ->
      val document = f.editor.document
      // Asks for a guard on the empty range at the offset, so it tests whether that single
      // position is protected.
      fun guarded(offset: Int) = f.edt { document.getRangeGuard(offset, offset) != null }
      // "#%% md\n# T\n#%%\nx = 1": inside a marker line (or before it, after the previous cell's end) is guarded.
      assertEquals(listOf(false, true, true, false, false, true, true, false), listOf(0, 1, 6, 7, 10, 11, 14, 15).map(::guarded))
      // Offset 0 is the start of "#%% md\n", which is 7 characters long. The caret is pushed to
      // offset 7, the first character of "# T".
      f.edt { f.editor.caretModel.moveToOffset(0) }
      assertEquals(7, f.edt { f.editor.caretModel.offset })
      // A marker that editing brings in is guarded as well.
      f.type(document.textLength, "\n#%%\ny")
      // The text now ends "#%%\ny", so textLength - 3 falls inside the new "#%%" marker.
      assertTrue(guarded(document.textLength - 3))
    }
  }

  @Test
  fun `folded sections, output sizes and the scroll position come back on reopening`() {
    // Two markdown headings split the notebook into sections. Cell 1 gets a stdout and a stderr
    // stream output, so it has two outputs to size independently.
    val json = jackson.readTree(notebook("python", "markdown" to "# H", "code" to "x", "markdown" to "# K", "code" to "y"))
    (json["cells"][1]["outputs"] as ArrayNode).addObject().put("output_type", "stream").put("name", "stdout").put("text", "hi\n")
    (json["cells"][1]["outputs"] as ArrayNode).addObject().put("output_type", "stream").put("name", "stderr").put("text", "ho\n")
    val text = json.toPrettyString()
    // A non-default size that is both collapsed and resized, so a restore to defaults would fail
    // the later comparison.
    val size = EditorCellOutputSize(Dimension(300, 120), collapsed = true, resized = true)
    // The first fixture only changes view state and closes. The second opens the same path with
    // the same text and must find that state restored.
    NotebookFixture(dir, "n.ipynb", text).use { f ->
      f.edt {
        val cells = NotebookCellInlayManager[f.editor]!!.cells
        // Folds the section under the first heading, "# H".
        cells[0].getExtension(MarkdownEditorCell::class)!!.section!!.fold()
        cells[1].outputs.outputs.get().last().size.set(size) // the first output keeps no size
        // Scrolls down by exactly six line heights so the restored offset can be compared
        // precisely.
        f.editor.scrollingModel.scrollVertically(6 * f.editor.lineHeight)
      }
    }
    NotebookFixture(dir, "n.ipynb", text).use { f ->
      f.edt {
        val cells = NotebookCellInlayManager[f.editor]!!.cells
        // Only the folded section comes back folded; the section under "# K" stays open.
        assertEquals(listOf(true, false), listOf(0, 2).map { cells[it].getExtension(MarkdownEditorCell::class)!!.sectionFolded.get() })
        // The untouched first output comes back with the default size, and the second with the
        // stored one.
        assertEquals(listOf(EditorCellOutputSize(), size), cells[1].outputs.outputs.get().map { it.size.get() })
        assertEquals(6 * f.editor.lineHeight, f.editor.scrollingModel.verticalScrollOffset)
      }
    }
  }

  @Test
  fun `outside unit-test mode the free edition opens notebooks of other languages than kotlin view-only`() {
    // Opens a one-cell notebook in the given language with unit-test mode off. It reads the text
    // of every notification panel shown above the editor, casting each top component to
    // EditorNotificationPanel.
    fun open(language: String, check: (NotebookFixture, List<String>) -> Unit) =
      NotebookFixture(dir, "n.ipynb", notebook(language, "code" to "1"), unitTestMode = false).use { f ->
        val panels = f.edt { FileEditorManager.getInstance(f.project).getTopComponents(f.fileEditor).map { (it as EditorNotificationPanel).getText() } }
        check(f, panels)
      }
    // Without a licence stamp, a Python notebook opens read-only with exactly one notification
    // panel.
    open("python") { f, panels -> assertTrue(f.editor.isViewer); assertEquals(1, panels.size) }
    // A Kotlin notebook stays editable with no panel, even without a stamp.
    open("kotlin") { f, panels -> assertFalse(f.editor.isViewer); assertEquals(0, panels.size) }
    // Setting a confirmation stamp for the product code makes the same Python notebook editable
    // with no panel.
    LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, "test")
    try {
      open("python") { f, panels -> assertFalse(f.editor.isViewer); assertEquals(0, panels.size) }
    }
    finally {
      // Clears the stamp even when the check fails, so later tests see the unlicensed edition.
      LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, null)
    }
  }
}
