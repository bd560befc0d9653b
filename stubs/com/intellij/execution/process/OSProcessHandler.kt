// Stand-in for the host IDE's handler of an OS process, so that the plug-in runs outside the IDE.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Starts the process of [commandLine] at once; after [startNotify] its stdout and stderr are read on
 * threads of their own and handed to the listeners line by line, then its end.
 */
open class OSProcessHandler(val commandLine: GeneralCommandLine) {
  val process: Process = commandLine.createProcess()
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  @Volatile private var terminated = false

  val exitCode: Int? get() = if (process.isAlive) null else process.exitValue()
  val isProcessTerminated: Boolean get() = terminated
  val isProcessTerminating: Boolean get() = !terminated && !process.isAlive

  fun addProcessListener(listener: ProcessListener) {
    listeners += listener
  }

  fun startNotify() {
    listeners.forEach { it.startNotified(ProcessEvent(this)) }
    val out = reader(process.inputStream, ProcessOutputType.STDOUT)
    val err = reader(process.errorStream, ProcessOutputType.STDERR)
    Thread({
      val code = process.waitFor()
      out.join(); err.join()
      terminated = true
      listeners.forEach { it.processTerminated(ProcessEvent(this, exitCode = code)) }
    }, "Process waiter: ${commandLine.exePath}").apply { isDaemon = true }.start()
  }

  private fun reader(stream: InputStream, type: ProcessOutputType): Thread = Thread({
    try {
      // Gives whole lines only, each ending in "\n" even if the stream's last line had none; the
      // host's handler passes chunks as they are read.
      stream.bufferedReader().useLines { lines -> lines.forEach { line -> listeners.forEach { it.onTextAvailable(ProcessEvent(this, "$line\n"), type) } } }
    }
    catch (_: java.io.IOException) {
      // the stream closes when the process is destroyed
    }
  }, "Process reader: ${commandLine.exePath}").apply { isDaemon = true; start() }

  /** Ends the process (and its children), waiting up to [timeoutMs] before killing it. */
  fun destroyProcess(timeoutMs: Long = 5000) {
    process.descendants().forEach { it.destroy() }
    process.destroy()
    if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) process.destroyForcibly()
  }

  fun waitFor(timeoutMs: Long): Boolean = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)
}
