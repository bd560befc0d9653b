/*
 * Runs notebook actions against a live kernel. It covers choosing a kernel the notebook names but
 * the server lacks, switching the notebook language, and refusing runs while a notebook is being
 * debugged. The tests reach the backend file through BackedNotebookVirtualFile.takeBackend and its
 * JupyterExecutionManager, then poll asynchronous results with until. groupItem performs one entry
 * of a registered action group.
 */
package com.intellij.jupyter.core.notebook

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.core.impl.file.JupyterNotebookLanguageUtils
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.debugger.common.JupyterDebugSessionManager
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.DialogAnswers
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Runs on a kernel of the managed server that the code starts (stopped when the fixture closes). */
class NotebookKernelActionsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a kernel the server lacks is chosen in the kernel chooser, changing the language stops it`() {
    // Adds a kernelspec named kotlin to the metadata, so running a cell asks which kernel to use.
    val text = (jackson.readTree(NotebookFixture.notebook("kotlin", "code" to "1 + 1")) as ObjectNode)
      .also { (it["metadata"] as ObjectNode).putObject("kernelspec").put("name", "kotlin") }.toPrettyString()
    NotebookFixture(dir, "k.ipynb", text).use { f ->
      val file = BackedNotebookVirtualFile.takeBackend(f.file)
      val manager = JupyterExecutionManager.getInstance(f.project, file)
      // "0" is the answer for the kernel chooser, and the session then reports python3.
      DialogAnswers.add("0")
      f.action("NotebookRunCellAction")
      // Waits until cell 0 has an output whose copy text trims to 2, the result of 1 + 1.
      until("the output") { file.notebook.getCell(0).outputs?.getOutputs().orEmpty().any { it.getTextForCopy()?.trim() == "2" } }
      assertTrue(DialogAnswers.shownTexts().any { it.startsWith("Choose Jupyter Kernel") })
      assertEquals("python3", manager.session!!.kernelName)
      // The statistics are polled on their own until a finished run with status OK is logged.
      until("the statistics") { LoggedEvents.events.any { it.eventId == "execution.finished" && it.data["status"].toString() == "OK" } }

      // Picking Python from the language group must also stop the running session.
      f.groupItem("ChangeNotebookLanguageActions", "Python")
      until("the kernel stopped") { !manager.hasSession() }
      assertEquals("Python", JupyterNotebookLanguageUtils.getNotebookLanguage(f.file)?.id)
      // Saving writes the new language into k.ipynb so its metadata can be read back from disk.
      f.edt { FileDocumentManager.getInstance().saveDocument(f.editor.document) }
      val metadata = jackson.readTree(Files.readString(dir.resolve("k.ipynb")))["metadata"]
      // Both fields follow the switch: the kernelspec becomes python3 and language_info becomes
      // python.
      assertEquals("python3", metadata["kernelspec"]["name"].asText())
      assertEquals("python", metadata["language_info"]["name"].asText())
    }
  }

  @Test
  fun `a notebook under the debugger refuses runs, with a notification where a handler is asked`() {
    NotebookFixture(dir, "d.ipynb", NotebookFixture.notebook("kotlin", "code" to "1 + 1")).use { f ->
      val file = BackedNotebookVirtualFile.takeBackend(f.file)
      // Marks the notebook as being debugged before any run.
      JupyterDebugSessionManager.getInstance(f.project).sessionStarted(file)
      assertFalse(f.action("NotebookRunCellAction").isEnabled)
      // Performing the backend action directly still reaches its handler, which refuses with an
      // error notification and starts no session.
      f.action("NotebookRunCellBackendAction")
      assertEquals("[ERROR] Another cell of this notebook is being debugged", Notifications.shown.last().toString())
      assertEquals(null, JupyterExecutionManager.getInstance(f.project, file).session)
    }
  }

  /** Performs the item [text] of the registered group [id], as picked from the group's menu. */
  private fun NotebookFixture.groupItem(id: String, text: String) = edt {
    // Both events use the editor's data context, so the group builds its children for this
    // notebook.
    val dataContext = (editor as EditorImpl).dataContext
    val group = ActionManager.getInstance().getAction(id) as ActionGroup
    // first throws NoSuchElementException when no child has that text.
    val item = group.getChildren(AnActionEvent.createEvent(group, dataContext, null, ActionPlaces.EDITOR_POPUP, ActionUiKind.POPUP, null))
      .first { it.templatePresentation.text == text }
    ActionUtil.performAction(item, AnActionEvent.createEvent(item, dataContext, null, ActionPlaces.EDITOR_POPUP, ActionUiKind.POPUP, null))
  }

  /**
   * Polls every 100 ms, up to 1200 times (about two minutes), and returns as soon as check holds.
   * Otherwise error throws IllegalStateException naming what was awaited.
   */
  private fun until(what: String, check: () -> Boolean) {
    repeat(1200) { if (check()) return; Thread.sleep(100) }
    error("No $what")
  }
}
