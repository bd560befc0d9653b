/*
 * Tests single-cell runs through the registered run action on a kernel of a managed server started
 * by the code. The tests check the status sequence, the execution count and the logged duration.
 * They also check that every output kind reaches the notebook model and the saved JSON, and that
 * the default server and session are reused and the server stops on close. A failing cell ends
 * with its traceback and cancels the cells queued after it.
 */
package com.intellij.jupyter.core.execution

import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.http.HttpSession
import com.intellij.jupyter.core.jupyter.connections.server.JupyterServers
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.fileEditor.FileDocumentManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** Cells run by the registered run action on a kernel of a managed server that the code starts; closing the fixture stops it. */
class JupyterRunCellTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `run cell goes queued, running, done and sets the execution count and the logged run time`() = pythonNotebook(dir, "import time; time.sleep(0.5); print(6 * 7)").use { f ->
    val seen = CopyOnWriteArrayList<ProgressStatus?>()
    val logged = LoggedEvents.events.size
    // Records every status change of cell 0; the same status may repeat, hence distinct below.
    f.edt { NotebookCellInlayManager.get(f.editor)!!.getCell(0).executionStatus.afterChange(f.project) { seen += it.status } }
    f.action("NotebookRunCellAction")
    f.untilStopped(0)
    assertEquals(listOf(ProgressStatus.QUEUED, ProgressStatus.RUNNING, ProgressStatus.STOPPED_OK), seen.distinct())
    assertEquals(1, f.status(0).count)
    assertEquals(1, f.backed.notebook.getCell(0).executionCount)
    until("the run is logged") { LoggedEvents.events.drop(logged).any { it.eventId == "execution.finished" } }
    // The cell sleeps 0.5 s, so the logged duration is at least 500 ms.
    assertTrue(LoggedEvents.events.drop(logged).single { it.eventId == "execution.finished" }.data["execution_duration_ms"] as Long >= 500)
  }

  @Test
  fun `outputs of every kind go into the cell and the saved file`() = pythonNotebook(dir, """
    import sys, time
    from IPython.display import display, clear_output
    import matplotlib.pyplot as plt
    print('gone'); clear_output(wait=True)
    sys.stdout.write('out\rX\r'); sys.stdout.flush(); time.sleep(0.3) # a chunk that returns the cursor, then the next one
    print('o'); print('err', file=sys.stderr)
    h = display('x', display_id=True); h.update('y')
    plt.plot([1, 2]); plt.show()
    6 * 7""".trimIndent()).use { f ->
    f.action("NotebookRunCellAction")
    f.untilStopped(0)
    // Pairs each output's type with its trimmed copy text, read on the event thread.
    val outputs = f.edt { f.backed.notebook.getCell(0).outputs!!.getOutputs().map { it.outputType.value to it.getTextForCopy()?.trim() } }
    // 'gone' is cleared before any further output. On stdout, "out\rX\r" followed by "o"
    // overwrites the line back to "out". The display shows its updated value 'y', and the figure's
    // text, which starts with "<Figure", is compared as null.
    assertEquals(listOf("stream" to "out", "stream" to "err", "display_data" to "'y'", "display_data" to null, "execute_result" to "42"),
                 outputs.map { (type, text) -> type to text?.takeIf { !it.startsWith("<Figure") } })
    f.edt { FileDocumentManager.getInstance().saveDocument(f.editor.document) }
    val saved = jackson.readTree(Files.readString(dir.resolve("nb.ipynb")))["cells"][0]
    assertEquals(1, saved["execution_count"].asInt())
    // The two stream outputs are saved with their stream names.
    assertEquals(listOf("stdout", "stderr"), saved["outputs"].take(2).map { it["name"].asText() })
    // The figure, at index 3, is saved as non-empty PNG data.
    assertTrue(saved["outputs"][3]["data"]["image/png"].asText().isNotEmpty())
    assertEquals("42", saved["outputs"][4]["data"]["text/plain"].joinToString("") { it.asText() })
  }

  @Test
  fun `the default managed server starts, a second run reuses the session, closing stops the server`() {
    // The block returns the server's port so the test can check it after the fixture has closed.
    val port = pythonNotebook(dir, "x = 1", "x + 1").use { f ->
      assertSame(JupyterManagedServerConfig.DEFAULT, JupyterConnectionSettingsManager.getInstance().getConfigForVirtualFileOrDefault(f.backed, f.project))
      f.action("NotebookRunCellAction")
      f.untilStopped(0)
      val session = f.manager.session!!
      // Asks the server's REST API for its sessions. Exactly one exists, on this session's kernel.
      val sessions = runBlocking { JupyterServers.getInstance().getOrCreateServer(session.connectionParameters).client.request(HttpSession.Method.GET, "api/sessions") }
      assertEquals(listOf(session.sessionData.kernelId), sessions.map { it["kernel"]["id"].asText() })
      f.select(1)
      f.action("NotebookRunCellAction")
      f.untilStopped(1)
      // The second run reuses the same session object, and its execution count is 2.
      assertSame(session, f.manager.session)
      assertEquals(2, f.status(1).count)
      assertEquals("2", f.outputText(1))
      session.connectionParameters.httpParams.baseUrl.port
    }
    // The server counts as stopped once a connection to its port fails.
    until("the server stops") { runCatching { Socket("127.0.0.1", port).close() }.isFailure }
  }

  @Test
  fun `an error fails the cell with its traceback and cancels the cells queued after it`() = pythonNotebook(dir, "1 / 0", "print('after')").use { f ->
    f.select(0, 1)
    f.action("NotebookRunCellAction")
    // Waiting on cell 1 is enough, since a cancelled status counts as stopped.
    f.untilStopped(1)
    assertEquals(ProgressStatus.STOPPED_ERROR, f.status(0).status)
    assertEquals(ProgressStatus.CANCELLED, f.status(1).status)
    val error = f.backed.notebook.getCell(0).outputs!!.getOutputs().single()
    // The single output is the error, carrying the exception name and a non-empty traceback.
    assertTrue(error.json["ename"].asText() == "ZeroDivisionError" && error.json["traceback"].size() > 0)
    // The cancelled cell produced no output.
    assertEquals("", f.outputText(1))
  }
}
