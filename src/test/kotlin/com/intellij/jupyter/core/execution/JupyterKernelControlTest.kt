/*
 * Tests control of a Python notebook's kernel on a managed server started by the code. Each test
 * opens a notebook with pythonNotebook and acts through registered action ids via f.action or
 * through the session API of the execution manager. Because kernel work runs asynchronously, every
 * check waits with until or untilStopped first. The tests cover interrupt, restart, execution
 * listeners and logged statistics, stdin dialogs, service requests, comm routing and console
 * notebooks that run on the original's session.
 */
package com.intellij.jupyter.core.execution

import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.executor.kernel.JupyterConsoleKernelCellTask
import com.intellij.jupyter.core.executor.kernel.JupyterKernelTask
import com.intellij.jupyter.core.executor.submitAndWait
import com.intellij.jupyter.core.executor.submitCodeAndWaitOutputText
import com.intellij.jupyter.core.executor.submitSilentTask
import com.intellij.jupyter.core.executor.task.JupyterExecutionTask
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskExecutorResult
import com.intellij.jupyter.core.jupyter.connections.execution.JupyterTaskPriority
import com.intellij.jupyter.core.jupyter.connections.execution.comms.JupyterCommHandler
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendCompleteRequestAndWaitReply
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendKernelInfoRequestAndWaitReply
import com.intellij.jupyter.core.jupyter.connections.execution.core.sendValidateTaskAndWaitReply
import com.intellij.jupyter.core.jupyter.connections.execution.message.JupyterMessage
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.notification.Notifications
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.seconds

/** Control of a notebook's kernel (a managed server's, started by the code) through the registered actions and the session API. */
class JupyterKernelControlTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `interrupt ends the running cell and cancels the queued ones`() = pythonNotebook(dir, "import time; print('sleeping', flush=True); time.sleep(60)", "print('after')").use { f ->
    f.select(0, 1)
    f.action("NotebookRunCellAction")
    // Waiting for the flushed print makes sure cell 0 is inside its sleep before the interrupt.
    until("the cell sleeps") { f.outputText(0) == "sleeping" }
    assertTrue(f.action("JupyterInterruptKernelAction").isEnabled)
    f.untilStopped(0)
    f.untilStopped(1)
    // The interrupted cell stops with an error whose output keeps the earlier print and adds the
    // KeyboardInterrupt.
    assertEquals(ProgressStatus.STOPPED_ERROR, f.status(0).status)
    assertTrue(f.outputText(0).let { it.startsWith("sleeping") && it.contains("KeyboardInterrupt") })
    // The queued cell never ran and ends cancelled.
    assertEquals(ProgressStatus.CANCELLED, f.status(1).status)
  }

  @Test
  fun `restart drops the variables, restart and run all runs the cells on a fresh kernel`() = pythonNotebook(dir, "x = 41", "print(x + 1)").use { f ->
    assertFalse(f.action("JupyterRestartKernelAction").isVisible)
    f.action("NotebookRunAllAction")
    // Cell 1 is the second execution on this kernel, so its count is 2.
    f.untilStopped(1, count = 2)
    val before = f.manager.session
    // Remembers how many notifications were shown so only later ones are searched.
    val shown = Notifications.shown.size
    f.action("JupyterRestartKernelAction")
    until("the restart is notified") { Notifications.shown.drop(shown).any { it.content == "The Jupyter kernel was restarted" } }
    // A restart replaces the session object.
    assertNotSame(before, f.manager.session)
    f.select(1)
    f.action("NotebookRunCellAction")
    // Counts start again on the new kernel, so this is count 1. x was never defined there, hence
    // NameError.
    f.untilStopped(1, count = 1)
    assertTrue(f.outputText(1).contains("NameError"))
    // The failed cell makes the queue interrupt the kernel; a silent task runs only once that is done, so the restart comes after it.
    runBlocking { f.manager.submitSilentTask("pass", JupyterTaskPriority.HIGH).await() }
    f.action("JupyterRestartKernelAndRunAllAction")
    // After restart and run all, the counts are again 1 and 2. Cell 1 prints 41 + 1.
    until("both cells ran again") { f.status(0).count == 1 && f.status(1).count == 2 && f.outputText(1) == "42" }
  }

  @Test
  fun `listeners and statistics follow a run, shutting down ends the session`() = pythonNotebook(dir, "6 * 7").use { f ->
    val events = CopyOnWriteArrayList<String>()
    // Records each listener callback, in the order it fires.
    JupyterExecutionListener.register(f.project, object : JupyterExecutionListener {
      override suspend fun taskSubmitted(task: JupyterExecutionTask) { events += "submitted" }
      override suspend fun taskStarted(task: JupyterExecutionTask) { events += "started" }
      override suspend fun taskStopped(task: JupyterExecutionTask, executorResult: JupyterTaskExecutorResult) { events += "stopped $executorResult" }
      override suspend fun sessionCreated(session: JupyterNotebookSession) { events += "session created" }
      override suspend fun sessionDeleted(session: JupyterNotebookSession) { events += "session deleted" }
    })
    val logged = LoggedEvents.events.size
    f.action("NotebookRunCellAction")
    // Waits for both the logged execution.finished event and four listener calls. The session is
    // created after the task has started.
    until("the run is logged") { LoggedEvents.events.drop(logged).any { it.eventId == "execution.finished" } && events.size == 4 }
    assertTrue(f.action("JupyterShutdownNotebookAction").isVisible)
    // Shutting down clears the session and fires sessionDeleted as the fifth event.
    until("no session") { !f.manager.hasSession() && events.size == 5 }
    assertEquals(listOf("submitted", "started", "session created", "stopped FinishedSuccessfully", "session deleted"), events)
    // With no session left, the shutdown action is hidden.
    assertFalse(f.action("JupyterShutdownNotebookAction").isVisible)
  }

  @Test
  fun `kernel input is asked through a dialog, passwords too`() = pythonNotebook(dir, "print('hi', input('name?'))", "import getpass; print(len(getpass.getpass('pw?')))").use { f ->
    DialogAnswers.add("Bob")
    DialogAnswers.add("secret")
    f.action("NotebookRunAllAction")
    f.untilStopped(1)
    assertEquals(listOf("hi Bob", "6"), listOf(f.outputText(0), f.outputText(1)))
  }

  @Test
  fun `service calls on a session`() = pythonNotebook(dir, "1").use { f ->
    runBlocking {
      val session = f.manager.getOrCreateSession()
      val info = session.sendKernelInfoRequestAndWaitReply().getOrThrow()
      assertEquals("python", info.languageInfo.name)
      assertTrue(info.helpLinks.any { it.url.startsWith("https://") })
      // The cursor is at 8, the end of "import o". The reply's range from 7 to 8 covers just the
      // "o" that a match such as "os" replaces.
      val completion = session.sendCompleteRequestAndWaitReply("import o", 8, 10.seconds).getOrThrow()
      assertTrue("os" in completion.getMatches())
      assertEquals(7 to 8, completion.getCursorStart() to completion.getCursorEnd())
      assertEquals("ok", session.sendValidateTaskAndWaitReply(timeout = 10.seconds).getOrThrow().messageContent["status"].asText())
      // These three calls share kernel state: the silent task sets y to 6, the next multiplies it
      // by 7, and the printed output is 42.
      assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, f.manager.submitSilentTask("y = 6", JupyterTaskPriority.HIGH).await())
      assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, f.manager.submitAndWait("y *= 7", JupyterKernelTask.Options()))
      assertEquals("42", f.manager.submitCodeAndWaitOutputText("print(y)", JupyterTaskPriority.NORMAL).getOrThrow().trim())
      // A kernel error comes back as a failed Result whose exception message names
      // ZeroDivisionError.
      assertTrue(f.manager.submitCodeAndWaitOutputText("1 / 0", JupyterTaskPriority.NORMAL).exceptionOrNull()!!.message!!.contains("ZeroDivisionError"))
    }
  }

  @Test
  fun `comm messages go to the handler of their target, then of their comm id`() = pythonNotebook(dir, "1").use { f ->
    val seen = CopyOnWriteArrayList<String>()
    val ids = CopyOnWriteArrayList<String>()
    // Claims only the target "mine" and remembers the comm ids it opened. ownsComm then routes
    // later messages and the close by that id.
    val handler = object : JupyterCommHandler {
      override fun supportsTarget(targetName: String) = targetName == "mine"
      override fun handleCommOpen(message: JupyterMessage) = true.also { ids += message.messageContent["comm_id"].asText(); seen += "open " + message.messageContent["data"] }
      override fun handleCommMsg(message: JupyterMessage) = true.also { seen += "msg " + message.messageContent["data"] }
      override fun handleCommClose(message: JupyterMessage) = true.also { seen += "close" }
      override fun ownsComm(commId: String) = commId in ids
    }
    // Creating the session first gives access to its comm manager, where the handler is registered
    // before any code runs.
    runBlocking { f.manager.getOrCreateSession() }.internalClient.commManager.registerCommHandler(handler)
    // The kernel opens, messages and closes a comm for "other" and for "mine". Only the three
    // events of "mine" reach the handler.
    val code = "from ipykernel.comm import Comm\nfor t in ('other', 'mine'):\n  c = Comm(target_name=t, data={'t': t}); c.send({'n': 1}); c.close()"
    runBlocking { f.manager.submitAndWait(code, JupyterKernelTask.Options()) }
    assertEquals(listOf("open {\"t\":\"mine\"}", "msg {\"n\":1}", "close"), seen)
  }

  @Test
  fun `a console task writes into the console notebook and runs on the original's session`() = pythonNotebook(dir, "x = 6; print('original')").use { f ->
    val consoleFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("${JupyterConsoleUtil.JUPYTER_CONSOLE_FILE_NAME_PREFIX}.ipynb"), Files.readString(dir.resolve("nb.ipynb")).replace("x = 6; print('original')", "x * 7")))!!
    val console = BackedNotebookVirtualFile.takeBackend(consoleFile)
    // Links the two files both ways, after which the console's execution manager resolves to the
    // original file.
    JupyterConsoleUtil.setOriginalFile(consoleFile, f.backed)
    JupyterConsoleUtil.setConsoleFile(f.backed, console)
    assertEquals(f.backed, JupyterExecutionManager.getInstance(f.project, console).file)
    f.action("NotebookRunCellAction")
    f.untilStopped(0)
    val consoleEditor = f.edt { (FileEditorManager.getInstance(f.project).openFile(consoleFile, true).first() as TextEditor).getEditor() }
    val pointer = f.edt { NotebookIntervalPointerFactory.get(consoleEditor).create(NotebookCellLines.get(consoleEditor).intervals[0]) }
    // The console task runs on the original's session, where cell 0 set x to 6, so it prints 42.
    val result = runBlocking { JupyterExecutionManager.getInstance(f.project, console).submitTask(JupyterConsoleKernelCellTask(pointer, f.backed, console, f.project)).await() }
    assertEquals(JupyterTaskExecutorResult.FinishedSuccessfully, result)
    assertEquals("42", f.edt { console.notebook.getCell(0).outputs!!.getOutputs().single().getTextForCopy()!!.trim() })
    // The original cell keeps its own execution count and output; the console run wrote only into
    // the console notebook.
    assertEquals(1, f.backed.notebook.getCell(0).executionCount)
    assertEquals("original", f.outputText(0))
  }
}
