// The start: the host's part of opening a notebook, so that the plug-in runs outside the IDE. Boots the
// stand-in application, opens the notebook given as argument, then reads commands from stdin, one per line.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import kotlin.system.exitProcess

class Runner(val project: Project, val file: VirtualFile) {
  val document: Document = FileDocumentManager.getInstance().getDocument(file) ?: error("Cannot open ${file.path}")

  /** The runner's commands by name; each gets the rest of the line. */
  val commands: Map<String, (String) -> Unit> = mapOf(
    "print" to { _ -> printCells() },
    "save" to { _ -> FileDocumentManager.getInstance().saveDocument(document); println("saved ${file.path}") },
  )

  /** Cells as the document holds them: a marker line starts a cell, its source follows. */
  fun printCells() {
    var index = -1
    for (line in document.getText().split('\n')) {
      if (line.startsWith("#%%")) println("[${++index}] $line") else println("    $line")
    }
  }

  fun execute(line: String): Boolean {
    val name = line.substringBefore(' ').trim()
    if (name == "quit") return false
    val command = commands[name]
    if (command == null) println("unknown command: $name") else command(line.substringAfter(' ', ""))
    return true
  }
}

fun main(args: Array<String>) {
  val path = Path.of(args.firstOrNull() ?: error("usage: runner NOTEBOOK.ipynb")).toAbsolutePath()
  val application = ApplicationManager.start(unitTestMode = false)
  val project = Project(path.parent.toString())
  val file = LocalFileSystem.getInstance().findFileByNioFile(path) ?: error("No file $path")
  try {
    val runner = Runner(project, file)
    println("opened ${file.path}")
    while (true) {
      val line = readLine() ?: break
      if (line.isBlank()) continue
      try {
        if (!runner.execute(line.trim())) break
      }
      catch (e: Exception) {
        println("error: $e")
      }
    }
  }
  finally {
    Disposer.dispose(application)
  }
  exitProcess(0)
}
