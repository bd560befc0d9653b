// The start: the host's part of opening a notebook, so that the plug-in runs outside the IDE. Boots the
// stand-in application, opens the notebook given as argument through the registered file editor provider,
// then reads commands from stdin, one per line, and prints what a user would see.
package com.intellij.openapi.application.impl

import com.intellij.ide.structureView.StructureView
import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.executor.queue.JupyterFileExecutionQueue
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.currentMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterPreviewPage
import com.intellij.notebooks.visualization.outputs.NotebookLazyOutputComponent
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.notification.Notifications
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.openapi.actionSystem.ActionGroup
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
import com.intellij.platform.ide.progress.runningProgressTitles
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElementWrapper
import com.intellij.notebooks.jupyter.core.icons.JupyterCoreIcons
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.ui.SimpleColoredComponent
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.lang.reflect.Modifier
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.runBlocking
import java.awt.event.MouseEvent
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
  // Opened off the EDT, as the host does: the provider loads the notebook in the background and builds the editor on the EDT.
  val fileEditor: FileEditor = FileEditorManager.getInstance(project).openFile(file, true).first()
  val editor: Editor? = (fileEditor as? TextEditor)?.getEditor()
  private var configurable: Configurable? = null

  /** The runner's commands by name; each gets the rest of the line. */
  val commands: Map<String, (String) -> Unit> = mapOf(
    "print" to { _ -> awaitOutputsLoaded(); onEdt { printCells() } },
    "caret" to { arg -> onEdt { caret(arg) } },
    "select" to { arg -> onEdt { select(arg) } },
    "mode" to { arg -> onEdt { requireEditor().setMode(NotebookEditorMode.valueOf(arg.trim().uppercase())) } },
    "type" to { arg -> onEdt { type(arg.replace("\\n", "\n")) } },
    "action" to { arg -> onEdt { action(arg.trim()) } },
    "drop" to { arg -> onEdt { runBlocking { FileDropManager(project).drop(arg.trim().split(" ").map { File(it).absoluteFile }, editor) } } },
    "answer" to { arg -> DialogAnswers.add(arg) },
    "wait" to { arg -> if (arg.trim() == "busy") waitForBusyKernel() else { waitForExecution(); awaitPagesSettled() } },
    "settings" to { arg -> onEdt { openSettings(arg.trim()) } },
    "set" to { arg -> onEdt { setField(arg) } },
    "apply" to { _ -> onEdt { configurable?.apply(); println("applied") } },
    "structure" to { arg -> onEdt { structure(arg.trim()) } },
    "toolbar" to { _ -> onEdt { printToolbar() } },
    "servers" to { _ -> printServers() },
    "notifications" to { _ -> Notifications.shown.forEach { println(it) }; DialogAnswers.shownTexts().forEach { println("dialog: $it") } },
    "statistics" to { _ -> LoggedEvents.events.forEach { println("${it.groupId} ${it.eventId} ${it.data}") } },
    "save" to { _ -> onEdt { FileDocumentManager.getInstance().saveDocument(FileDocumentManager.getInstance().getDocument(file)!!) }; println("saved ${file.path}") },
  )

  private fun <T> onEdt(block: () -> T): T {
    var result: Result<T>? = null
    ApplicationManager.getApplication().invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  /** The server configurations listed in settings, and the one the notebook uses. */
  private fun printServers() = JupyterConnectionSettingsManager.getInstance().run {
    getAll().forEach { println("server: ${it.name} (${it.javaClass.simpleName.removePrefix("Jupyter").removeSuffix("ServerConfig").lowercase()})") }
    println("notebook uses: " + getConfigForVirtualFileOrDefault(BackedNotebookVirtualFile.takeIfBacked(file), project).name)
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
      val rendered = inlays?.getCellOrNull(interval.ordinal)?.takeIf { interval.type == CellType.MARKDOWN }?.let { if (it.getMarkdownRendered()) "rendered" else "source" }
      println("cell ${interval.ordinal} ${interval.type.name.lowercase()} ${(state + listOfNotNull(rendered)).joinToString(" ")}".trimEnd())
      for (line in interval.lines) {
        println("  $line| " + document.charsSequence.subSequence(document.getLineStartOffset(line), document.getLineEndOffset(line)))
      }
      val cell = inlays?.getCellOrNull(interval.ordinal)
      if (cell == null) notebook?.getCellOrNull(interval.ordinal)?.outputs?.getOutputs()?.forEach { output ->
        val text = output.getTextForCopy() ?: output.json.toString()
        println("  -> ${output.outputType.value}: " + text.trimEnd().replace("\n", "\n     "))
      }
      cell?.outputs?.outputs?.get()?.forEach { println("  -> " + describe(it).trimEnd().replace("\n", "\n     ")) }
      cell?.belowPanel?.get()?.let { textOf(it).trim() }?.takeIf { it.isNotEmpty() }?.let { println("  status: $it") }
    }
    JupyterPreviewPage.pages.forEach { println(it) }
    val caret = editor.caretModel.primaryCaret
    editor.foldingModel.allFoldRegions.filter { !it.isExpanded && it.placeholderText.isNotEmpty() }
      .forEach { println("folded: lines ${document.getLineNumber(it.startOffset)}..${document.getLineNumber(it.endOffset)}") }
    val selection = if (caret.hasSelection()) ", selection ${caret.selectionStart}..${caret.selectionEnd}" else ""
    val cells = editor.cellSelectionModel?.selectedCells?.joinToString { "${it.ordinal}" }
    println("caret at line ${document.getLineNumber(caret.offset)}:${caret.logicalPosition.column}$selection, selected cells [$cells], ${editor.currentMode.name.lowercase()} mode")
  }

  /** An output as its key's kind and what its component shows: console text with its content types, texts, image size. */
  private fun describe(output: EditorCell.Output): String {
    val kind = output.dataKey.javaClass.simpleName.removePrefix("Jupyter").removeSuffix("DataKey").removeSuffix("Output").lowercase()
    val component = output.component ?: return "$kind: no component"
    val console = tree(component).filterIsInstance<ConsoleViewImpl>().firstOrNull()
    val shown = when {
      console != null -> console.text + "  " + console.printed.map { it.second.name.replace("\u001b", "ESC") }.distinct()
      component is NotebookLazyOutputComponent -> listOf(textOf(component), component.preferredSize.let { "${it.width}x${it.height}" }).joinToString(" ").trim()
      else -> textOf(component).ifBlank { "in the page" }
    }
    return "$kind: $shown"
  }

  /** Waits while an output component is still loading (shows the busy indicator). */
  private fun awaitOutputsLoaded() {
    repeat(100) {
      val loading = onEdt {
        NotebookCellInlayManager[editor ?: return@onEdt false]?.cells.orEmpty().flatMap { it.outputs.outputs.get() }
          .any { output -> output.component?.let { tree(it).any { c -> c is AsyncProcessIcon } } == true }
      }
      if (!loading) return
      Thread.sleep(50)
    }
  }

  /** Waits until the web pages have been sent nothing new for half a second (background jobs update them). */
  private fun awaitPagesSettled() {
    var last = -1
    var still = 0
    repeat(100) {
      val count = JupyterPreviewPage.pages.sumOf { it.frames.size } + JupyterPreviewPage.pages.size
      still = if (count == last) still + 1 else 0
      if (still >= 5) return
      last = count
      Thread.sleep(100)
    }
  }

  private fun caret(arg: String) {
    val editor = requireEditor()
    val line = arg.substringBefore(':').trim().toInt()
    val column = arg.substringAfter(':', "0").trim().toInt()
    editor.caretModel.primaryCaret.removeSelection()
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
    // As the host's typing: nothing is typed inside a guarded block, the document's read-only handler is told.
    editor.document.getRangeGuard(editor.caretModel.offset, editor.caretModel.offset)?.let {
      return EditorActionManager.getInstance().getReadonlyFragmentModificationHandler(editor.document).handle(IllegalStateException("guarded ${it.startOffset}..${it.endOffset}"))
    }
    WriteCommandAction.runWriteCommandAction(project) {
      val caret = editor.caretModel.primaryCaret
      val offset = caret.offset
      editor.document.insertString(offset, text)
      caret.moveToOffset(offset + text.length)
    }
  }

  /**
   * A registered action (`GROUP/TEXT`: the item of that text of a registered group), clicked on the editor, with the editor's data
   * context, else an editor action handler chain of that id. An action showing its text in the toolbar prints it.
   */
  private fun action(id: String) {
    val editor = editor as? EditorImpl ?: error("No editor")
    val dataContext = editor.dataContext
    var action = ActionManager.getInstance().getAction(id.substringBefore('/'))
    if (action == null) {
      if (!EditorActionManager.getInstance().execute(id, editor, dataContext)) println("no action $id")
      return
    }
    if ('/' in id) {
      val event = AnActionEvent.createEvent(action, dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, null)
      action = (action as? ActionGroup)?.getChildren(event)?.firstOrNull { it.templatePresentation.text == id.substringAfter('/') }
               ?: return println("no item ${id.substringAfter('/')} in ${id.substringBefore('/')}")
    }
    val click = MouseEvent(editor.contentComponent, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false)
    val event = AnActionEvent.createEvent(action, dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, click)
    val result = ActionUtil.performAction(action, event)
    if (event.presentation.getClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR) == true) println("shows: ${event.presentation.text}")
    if (!result.isPerformed) println("action $id not performed: ${result.failure?.message}")
  }

  /** The editor header's toolbar buttons: action id (or text) and whether its update disables or hides it. */
  private fun printToolbar() {
    val editor = requireEditor() as EditorImpl
    val header = editor.headerComponent ?: return println("no toolbar")
    println(tree(header).filterIsInstance<com.intellij.openapi.actionSystem.impl.ActionButton>().joinToString("  ") { button ->
      val event = AnActionEvent.createEvent(button.action, editor.dataContext, null, button.place, ActionUiKind.TOOLBAR, null)
      ActionUtil.lastUpdateAndCheckDumb(button.action, event, true)
      val state = if (!event.presentation.isVisible) " (hidden)" else if (!event.presentation.isEnabled) " (disabled)" else ""
      (ActionManager.getInstance().getId(button.action) ?: button.action.templatePresentation.text) + state
    })
  }

  /** Waits until, for a second, the notebook's queue is empty, no cell is queued or running and no background progress (a kernel restart) is shown (an action submits its cells in the background). */
  private fun waitForExecution() {
    val backed = BackedNotebookVirtualFile.takeIfBacked(file) ?: return
    val queue = JupyterFileExecutionQueue.getInstance(project, backed)
    var idle = 0
    repeat(3000) {
      val busy = onEdt {
        NotebookCellInlayManager[requireEditor()]?.cells.orEmpty()
          .any { it.executionStatus.get().status.let { s -> s == ProgressStatus.QUEUED || s == ProgressStatus.RUNNING } }
      }
      idle = if (!busy && queue?.getRemainingTasks().isNullOrEmpty() && runningProgressTitles.isEmpty()) idle + 1 else 0
      if (idle >= 10) return
      Thread.sleep(100)
    }
    println("still running")
  }

  /** Waits until the notebook's kernel reports that it is working (what enables the interrupt). */
  private fun waitForBusyKernel() {
    val backed = BackedNotebookVirtualFile.takeIfBacked(file) ?: return
    repeat(3000) {
      if (JupyterExecutionManager.getInstance(project, backed).isKernelWorking()) return
      Thread.sleep(100)
    }
    println("the kernel is not working")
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

  /** The structure view, kept open (as its tool window) from the first `structure` on. */
  private var structureView: StructureView? = null

  /**
   * `structure`: the rows as the view's renderer shows them (indent, `<icon>`, text, red/green count, `*` selected).
   * `structure ROW`: clicks row ROW (selects it, navigates to its element); `structure ROW ACTION`: runs ACTION
   * from the row's popup menu, with the tree's data context.
   */
  private fun structure(arg: String) {
    val view = structureView ?: (fileEditor.getStructureViewBuilder() ?: return println("no structure view"))
      .createStructureView(fileEditor, project).also { structureView = it; Disposer.register(fileEditor, it) }
    val tree = (view.getComponent() as StructureViewComponent).tree
    val row = arg.substringBefore(' ').toIntOrNull() ?: return (0 until tree.rowCount).forEach { r ->
      val node = tree.getPathForRow(r).lastPathComponent as DefaultMutableTreeNode
      val shown = tree.cellRenderer.getTreeCellRendererComponent(tree, node, false, tree.isExpanded(r), node.isLeaf, r, false)
      val labels = tree(shown as JComponent).filterIsInstance<JLabel>().map { label ->
        val color = (label as? SimpleColoredComponent)?.getFragments()?.firstNotNullOfOrNull { it.second.fgColor }
        listOfNotNull(label.icon?.let { "<${iconName(it)}>" }, label.text.ifEmpty { null },
                      mapOf(Color.RED to "(red)", UIUtil.getLabelSuccessForeground() to "(green)")[color]).joinToString(" ")
      }
      println("  ".repeat(node.level - 1) + labels.filter { it.isNotEmpty() }.joinToString("  ") + if (tree.isRowSelected(r)) "  *" else "")
    }
    tree.setSelectionRow(row)
    val element = ((tree.getPathForRow(row)?.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? TreeElementWrapper)?.value
    val actionId = arg.substringAfter(' ', "").trim()
    if (actionId.isEmpty()) return (element as? StructureViewTreeElement ?: return println("no row $row")).navigate(true)
    val action = ActionManager.getInstance().getAction(actionId) ?: return println("no action $actionId")
    val context = DataContext { mapOf(PlatformDataKeys.CONTEXT_COMPONENT.name to tree, CommonDataKeys.PROJECT.name to project)[it] }
    val result = ActionUtil.performAction(action, AnActionEvent.createEvent(action, context, null, "StructureViewPopup", ActionUiKind.POPUP, null))
    if (!result.isPerformed) println("action $actionId not performed: ${result.failure?.message}")
  }

  /** An icon's name in the icon sets (its field's path), else its class. */
  private fun iconName(icon: Icon): String {
    fun names(c: Class<*>, prefix: String): Map<Any?, String> =
      c.declaredFields.filter { Modifier.isStatic(it.modifiers) && Icon::class.java.isAssignableFrom(it.type) }.associate { it.get(null) to prefix + it.name } +
      c.declaredClasses.flatMap { names(it, prefix + it.simpleName + ".").toList() }
    return (names(AllIcons::class.java, "") + names(JupyterCoreIcons::class.java, ""))[icon] ?: icon.javaClass.simpleName
  }

  private fun tree(component: JComponent): Sequence<java.awt.Component> =
    generateSequence(listOf<java.awt.Component>(component)) { level -> level.flatMap { (it as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten()

  private fun textOf(component: JComponent): String =
    tree(component).mapNotNull { (it as? javax.swing.JLabel)?.text ?: (it as? JTextComponent)?.text }.joinToString(" ")

  fun execute(line: String): Boolean {
    val name = line.substringBefore(' ').trim()
    if (name == "quit") return false
    val command = commands[name]
    val open = FileEditorManager.getInstance(project).openFiles.toSet()
    if (command == null) println("unknown command: $name") else command(line.substringAfter(' ', ""))
    // Files the command opened in editor tabs.
    FileEditorManager.getInstance(project).openFiles.filter { it !in open }.forEach { opened ->
      println("opened ${opened.path} in " + FileEditorManager.getInstance(project).getAllEditors(opened).joinToString { it.javaClass.simpleName }.ifEmpty { "no editor" })
    }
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
        if (!runner.execute(line.trimStart())) break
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
