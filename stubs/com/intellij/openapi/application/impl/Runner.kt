// The start: the host's part of opening a notebook, so that the plug-in runs outside the IDE. Boots the
// stand-in application, opens the notebook given as argument through the registered file editor provider,
// then reads commands from stdin, one per line, and prints what a user would see.
package com.intellij.openapi.application.impl

import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.queue.JupyterFileExecutionQueue
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FileDropManager
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JSpinner
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import kotlin.system.exitProcess

class Runner(val project: Project, val file: VirtualFile) {
  val fileEditor: FileEditor = onEdt { FileEditorManager.getInstance(project).openFile(file, true).first() }
  val editor: Editor? = (fileEditor as? TextEditor)?.getEditor()
  private var configurable: Configurable? = null

  /** The runner's commands by name; each gets the rest of the line. */
  val commands: Map<String, (String) -> Unit> = mapOf(
    "print" to { _ -> onEdt { printCells() } },
    "caret" to { arg -> onEdt { caret(arg) } },
    "select" to { arg -> onEdt { select(arg) } },
    "type" to { arg -> onEdt { type(arg.replace("\\n", "\n")) } },
    "action" to { arg -> onEdt { action(arg.trim()) } },
    "drop" to { arg -> onEdt { runBlocking { FileDropManager(project).drop(arg.trim().split(" ").map { File(it).absoluteFile }, editor) } } },
    "answer" to { arg -> DialogAnswers.add(arg) },
    "wait" to { _ -> waitForExecution() },
    "settings" to { arg -> onEdt { openSettings(arg.trim()) } },
    "set" to { arg -> onEdt { setField(arg) } },
    "apply" to { _ -> onEdt { configurable?.apply(); println("applied") } },
    "structure" to { _ -> onEdt { printStructure() } },
    "notifications" to { _ -> Notifications.shown.forEach { println(it) } },
    "save" to { _ -> onEdt { FileDocumentManager.getInstance().saveDocument(FileDocumentManager.getInstance().getDocument(file)!!) }; println("saved ${file.path}") },
  )

  private fun <T> onEdt(block: () -> T): T {
    var result: Result<T>? = null
    ApplicationManager.getApplication().invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  private fun requireEditor(): Editor = editor ?: error("The notebook is not open in an editor: ${fileEditor.getComponent()}")

  /** Cells as the editor shows them: marker line, numbered source lines, execution count and status, outputs. */
  fun printCells() {
    val editor = editor ?: return println("not opened as a notebook: ${fileEditor.javaClass.simpleName} ${textOf(fileEditor.getComponent())}")
    val document = editor.document
    val notebook = BackedNotebookVirtualFile.takeIfBacked(file)?.notebookOrNull
    val inlays = NotebookCellInlayManager[editor]
    if (editor.isViewer) println("view only")
    FileEditorManager.getInstance(project).getTopComponents(fileEditor).forEach { println("panel: " + textOf(it)) }
    for (interval in NotebookCellLines.get(editor).intervals) {
      val status = inlays?.getCellOrNull(interval.ordinal)?.executionStatus?.get()
      val state = listOfNotNull(status?.count?.let { "[$it]" }, status?.status?.takeIf { it != ProgressStatus.NOT_STARTED }?.name?.lowercase())
      println("cell ${interval.ordinal} ${interval.type.name.lowercase()} ${state.joinToString(" ")}".trimEnd())
      for (line in interval.lines) {
        println("  $line| " + document.charsSequence.subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)))
      }
      notebook?.getCellOrNull(interval.ordinal)?.outputs?.getOutputs()?.forEach { output ->
        val text = output.getTextForCopy() ?: output.json.toString()
        println("  -> ${output.outputType.value}: " + text.trimEnd().replace("\n", "\n     "))
      }
    }
    val caret = editor.caretModel.primaryCaret
    println("caret at line ${document.getLineNumber(caret.offset)}")
  }

  private fun caret(arg: String) {
    val editor = requireEditor()
    val line = arg.substringBefore(':').trim().toInt()
    val column = arg.substringAfter(':', "0").trim().toInt()
    editor.caretModel.moveToOffset(minOf(editor.document.getLineStartOffset(line) + column, editor.document.getLineEndOffset(line)))
  }

  /** Selects cells N..M: the caret goes to cell N's first content line, the selection runs to cell M's end. */
  private fun select(arg: String) {
    val editor = requireEditor()
    val cells = NotebookCellLines.get(editor)
    val first = cells.getCell(arg.substringBefore("..").trim().toInt())
    val last = cells.getCell(arg.substringAfter("..", arg.substringBefore("..")).trim().toInt())
    val document = editor.document
    val start = document.getLineStartOffset(first.firstContentLine.coerceAtMost(first.lines.last))
    val caret = editor.caretModel.primaryCaret
    caret.moveToOffset(start)
    if (last.ordinal != first.ordinal) caret.setSelection(start, document.getLineEndOffset(last.lines.last))
  }

  private fun type(text: String) {
    val editor = requireEditor()
    if (editor.isViewer || !editor.document.isWritable) return println("the editor is read-only")
    WriteCommandAction.runWriteCommandAction(project) {
      val caret = editor.caretModel.primaryCaret
      val offset = caret.offset
      editor.document.insertString(offset, text)
      caret.moveToOffset(offset + text.length)
    }
  }

  /** A registered action with the editor's data context, else an editor action handler chain of that id. */
  private fun action(id: String) {
    val dataContext = (editor as? EditorImpl)?.dataContext ?: error("No editor")
    val action = ActionManager.getInstance().getAction(id)
    if (action == null) {
      if (!EditorActionManager.getInstance().execute(id, editor, dataContext)) println("no action $id")
      return
    }
    val event = AnActionEvent.createEvent(action, dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, null)
    val result = ActionUtil.performAction(action, event)
    if (!result.isPerformed) println("action $id not performed: ${result.failure?.message}")
  }

  /** Waits until the notebook's queue is empty and no cell is queued or running. */
  private fun waitForExecution() {
    val backed = BackedNotebookVirtualFile.takeIfBacked(file) ?: return
    val queue = JupyterFileExecutionQueue.getInstance(project, backed)
    repeat(3000) {
      val busy = onEdt {
        NotebookCellInlayManager[requireEditor()]?.cells.orEmpty()
          .any { it.executionStatus.get().status.let { s -> s == ProgressStatus.QUEUED || s == ProgressStatus.RUNNING } }
      }
      if (!busy && queue?.getRemainingTasks().isNullOrEmpty()) return
      Thread.sleep(100)
    }
    println("still running")
  }

  private fun openSettings(id: String) {
    val descriptor = ApplicationManager.descriptors.extensions.firstOrNull { it.pointName.endsWith("Configurable") && it.attributes["id"] == id }
                     ?: return println("no settings page $id")
    val configurable = ApplicationManager.getApplication().instantiate(Class.forName(descriptor.implementationClass)) as Configurable
    configurable.createComponent()
    configurable.reset()
    this.configurable = configurable
    printFields()
  }

  private fun fields(): List<Pair<String, JComponent>> =
    (configurable?.createComponent() as? DialogPanel)?.labelledComponents ?: emptyList()

  private fun printFields() = fields().forEach { (label, component) -> println("$label = ${valueOf(component)}") }

  /** `set LABEL VALUE`: the field whose label starts the argument gets the rest as its value. */
  private fun setField(arg: String) {
    val (label, component) = fields().filter { arg.startsWith(it.first + " ") }.maxByOrNull { it.first.length }
                             ?: return println("no field in: $arg")
    val value = arg.removePrefix("$label ").trim()
    when (component) {
      is AbstractButton -> component.isSelected = value.toBoolean()
      is JTextComponent -> component.text = value
      is JSpinner -> component.value = value.toInt()
      is JComboBox<*> -> component.selectedItem = (0 until component.itemCount).map { component.getItemAt(it) }.firstOrNull { "$it" == value } ?: return println("no item $value")
      else -> return println("cannot set ${component.javaClass.simpleName}")
    }
    println("$label = ${valueOf(component)}, modified: ${configurable?.isModified()}")
  }

  private fun valueOf(component: JComponent): String = when (component) {
    is AbstractButton -> component.isSelected.toString()
    is JTextComponent -> component.text
    is JSpinner -> component.value.toString()
    is JComboBox<*> -> component.selectedItem.toString()
    else -> component.javaClass.simpleName
  }

  private fun printStructure() {
    val builder = fileEditor.getStructureViewBuilder() ?: return println("no structure view")
    val view = builder.createStructureView(fileEditor, project)
    print((view.getComponent() as? StructureViewComponent)?.treeText() ?: view.getComponent().toString())
    Disposer.dispose(view)
  }

  private fun textOf(component: JComponent): String =
    generateSequence(listOf<java.awt.Component>(component)) { level -> level.flatMap { (it as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten().mapNotNull { (it as? javax.swing.JLabel)?.text ?: (it as? JTextComponent)?.text }.joinToString(" ")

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
      println("> $line")
      try {
        if (!runner.execute(line.trim())) break
      }
      catch (e: Exception) {
        println("error: $e")
      }
    }
    SwingUtilities.invokeAndWait { FileEditorManager.getInstance(project).closeFile(file) }
  }
  finally {
    SwingUtilities.invokeAndWait { Disposer.dispose(application) }
  }
  exitProcess(0)
}
