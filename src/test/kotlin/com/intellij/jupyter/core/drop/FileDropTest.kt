/*
 * Checks what happens when files are dropped on a notebook editor through FileDropManager: an
 * image dropped into a markdown cell in edit mode becomes a link; a CSV dropped on a code cell
 * becomes a pandas cell that runs and logs an event; other files open in editors. Data input cells
 * appear only with the licence stamp and the jupyter.data.input.cells property. They get their
 * file from the chooser or a drop on their toolbar, undo that change, save as data input cells and
 * report a missing file when run. Helpers create files, drop them on the UI thread, move the caret
 * and poll.
 */
package com.intellij.jupyter.core.drop

import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputNotebookPostprocessor
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.FileDropManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.LicensingFacade
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class FileDropTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Creates parent folders and writes the same two-line CSV text to every file, whatever its
   * extension.
   */
  private fun file(name: String): File = dir.resolve(name).also { Files.createDirectories(it.parent); Files.writeString(it, "a,b\n1,2\n") }.toFile()

  /**
   * runBlocking inside edt makes the drop finish on the UI thread before the next assertion.
   */
  private fun NotebookFixture.drop(vararg files: File) = edt { runBlocking { FileDropManager(project).drop(files.toList(), editor) } }

  private fun NotebookFixture.caret(offset: Int) = edt { editor.caretModel.moveToOffset(offset) }

  /**
   * The !! fails if the file is not found through the local file system.
   */
  private fun NotebookFixture.isOpen(file: File) = FileEditorManager.getInstance(project).isFileOpen(LocalFileSystem.getInstance().findFileByIoFile(file)!!)

  private fun until(what: String, check: () -> Boolean) {
    // 1200 checks 100 ms apart, about 120 seconds.
    repeat(1200) { if (check()) return; Thread.sleep(100) }
    error("No $what")
  }

  @Test
  fun `images link into a markdown cell, table files on a code cell become cells that run, other files open`() {
    val (png, csv, txt) = listOf(file("img dir/my pic.png"), file("data/sales.csv"), file("notes.txt"))
    NotebookFixture(dir, "n.ipynb", notebook("python", "markdown" to "# T", "code" to "x = 1")).use { f ->
      f.caret(10)
      f.action("JupyterMarkdownSetEditModeAction")
      f.drop(png)
      // The link shows the file name as it is. The path is relative to the notebook's folder, with
      // spaces encoded as %20.
      assertEquals("#%% md\n# T![my pic.png](img%20dir/my%20pic.png)\n#%%\nx = 1", f.text)

      f.caret(f.text.length)
      f.drop(png, txt)
      // The caret is in the code cell at the end of the text. Dropped there, the image and the
      // text file both open in editors and the notebook is unchanged.
      assertTrue(f.isOpen(png) && f.isOpen(txt))
      assertTrue(f.text.endsWith("#%%\nx = 1"))

      f.drop(csv)
      // The CSV yields a new code cell below, reading the file by its relative path. One event
      // records a cell count of 1, and the CSV is not opened.
      assertTrue(f.text.endsWith("#%%\nx = 1\n#%%\nimport pandas as pd\n\ndf = pd.read_csv('data/sales.csv')\ndf"), f.text)
      assertTrue(LoggedEvents.events.any { it.eventId == "csv.reading.cell.created" && it.data["number_of_cells"] == 1 })
      assertFalse(f.isOpen(csv))
      val file = BackedNotebookVirtualFile.takeBackend(f.file)
      // The new cell is ordinal 2. Polling until it has an execution count shows that it ran.
      until("the run") { f.edt { file.notebook.getCell(2).executionCount != null } }
    }
  }

  @Test
  fun `data input cells are paid, pointed at files by the chooser and the toolbar, undoable, kept in the file and run`() {
    val (csv, other) = listOf(file("data/sales.csv"), file("other.csv"))
    NotebookFixture(dir, "n.ipynb", notebook("python", "code" to "x = 1")).use { f ->
      assertFalse(f.action("NotebookInsertDataInputCellAction").isVisible)
      LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, "test")
      System.setProperty("jupyter.data.input.cells", "true")
      try {
        // The first insert adds an empty data input cell at ordinal 1. The chooser, answered with
        // the CSV path, adds ordinal 2 pointing at it.
        f.action("NotebookInsertDataInputCellAction")
        DialogAnswers.add(csv.path)
        f.action("NotebookSelectFileAndInsertDataInputCellAction")
        assertEquals("#%%\nx = 1\n#%% data_input\n\n#%% data_input\n", f.text)
        val notebook = BackedNotebookVirtualFile.takeBackend(f.file).notebook
        fun metadata(cell: Int) = notebook.getCell(cell).metadata.getObject("data_input")!!.content.toString()
        // The default variable is df, and the file is stored relative to the notebook.
        assertEquals("{\"variable\":\"df\",\"file\":\"data/sales.csv\"}", metadata(2))

        // The drop target toolbar of the data input cell takes a table file, as one undoable step.
        val toolbar = f.edt { NotebookCellInlayManager[f.editor]!!.getCell(1).getUserData(JupyterDataInputNotebookPostprocessor.VIEW_KEY)!!.component }
        f.edt { (toolbar as DnDNativeTarget).drop(DnDEvent(null, listOf(other))) }
        assertEquals("{\"variable\":\"df\",\"file\":\"other.csv\"}", metadata(1))
        f.action("\$Undo")
        // Undo removes only the file key and keeps the variable.
        assertEquals("{\"variable\":\"df\"}", metadata(1))

        // With data input cells on, a dropped table file is not turned into code.
        f.drop(csv)
        // The CSV opens as a file, and no cell is added.
        assertTrue(f.isOpen(csv) && f.text.endsWith("#%% data_input\n"))

        f.edt { FileDocumentManager.getInstance().saveDocument(f.editor.document) }
        // Reads the saved file back from disk to check the cell type and metadata.
        val saved = JupyterNotebook.fromJson(jackson.readTree(Files.readString(dir.resolve("n.ipynb"))) as com.fasterxml.jackson.databind.node.ObjectNode)
        assertEquals(JupyterCellType.DATA_INPUT, saved.getCell(2).cellType)
        assertEquals("data/sales.csv", saved.getCell(2).metadata.getObject("data_input")!!.getJsonNode("file")!!.asText())

        // A cell without a file runs code that reports it.
        f.caret(f.text.indexOf("data_input"))
        f.action("NotebookRunCellAction")
        until("the error") { notebook.getCell(1).outputs?.getOutputs().orEmpty().any { "Data input: unknown file" in it.json.toString() } }
      }
      finally {
        System.clearProperty("jupyter.data.input.cells")
        LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, null)
      }
    }
  }
}
