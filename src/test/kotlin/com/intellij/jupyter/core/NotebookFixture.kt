/*
 * Opens a notebook in an editor the way the plugin does and hands tests the project, file, editor
 * and text. The constructor points the config path into the directory first, then starts the
 * application, creates a project there, writes the notebook text to disk, finds it through the
 * local file system and opens it on the UI thread. Tests then call edt, action and text. close
 * undoes these steps in reverse order. The companion builds nbformat JSON from cell pairs.
 */
package com.intellij.jupyter.core

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

/** A notebook opened in the editor as the runner opens it, in the application's unit-test mode (unless [unitTestMode] is false). */
class NotebookFixture(val dir: Path, name: String, text: String, unitTestMode: Boolean = true) : AutoCloseable {
  val project: Project
  val file: VirtualFile
  val fileEditor: FileEditor
  val editor: Editor

  init {
    // This must come before the start, so the settings files land under dir/config, where the
    // config tests read jupyter-settings-v2.xml.
    System.setProperty("idea.config.path", dir.resolve("config").toString())
    ApplicationManager.start(unitTestMode)
    project = Project(dir.toString())
    // The file is written first and only then looked up. The !! makes the constructor fail if the
    // lookup returns null.
    file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(name), text))!!
    // first() throws if openFile returns no editors. The cast on the next line fails if the first
    // editor is not a TextEditor.
    fileEditor = edt { FileEditorManager.getInstance(project).openFile(file, true).first() }
    editor = (fileEditor as TextEditor).getEditor()
  }

  /**
   * Runs the block on the UI thread with invokeAndWait and keeps its value or its exception in a
   * Result. The result is returned or rethrown on the caller's thread, so assertion failures
   * inside the block fail the test.
   */
  fun <T> edt(block: () -> T): T {
    var result: Result<T>? = null
    ApplicationManager.getApplication().invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  /** Updates and, when enabled, performs the registered action [id] with the editor's data context; returns its presentation. */
  fun action(id: String): Presentation = edt {
    val action = ActionManager.getInstance().getAction(id) ?: error("No action $id")
    // The event carries the editor's data context, so the action sees the same caret, file and
    // cells as the editor.
    val event = AnActionEvent.createEvent(action, (editor as EditorImpl).dataContext, null, ActionPlaces.EDITOR_TOOLBAR, ActionUiKind.NONE, null)
    ActionUtil.performAction(action, event)
    // The presentation is returned even when the action was disabled and did not run, so callers
    // can assert isEnabled or isVisible.
    event.presentation
  }

  val text: String get() = editor.document.getText()

  override fun close() {
    // The file is closed while the application still runs. Stopping it comes next, and clearing
    // the property comes last.
    edt { FileEditorManager.getInstance(project).closeFile(file) }
    edt { ApplicationManager.stop() }
    System.clearProperty("idea.config.path")
  }

  companion object {
    /** An nbformat 4.5 notebook of [language] with the given cells ("#%%" code, "#%% md" markdown), without outputs. */
    fun notebook(language: String, vararg cells: Pair<String, String>): String {
      val json = jackson.createObjectNode()
      json.putArray("cells").also { array ->
        cells.forEachIndexed { i, (type, source) ->
          array.addObject().put("cell_type", type).put("id", "c$i").also {
            it.putObject("metadata")
            it.putArray("source").add(source)
            // Only code cells get a null execution_count and an empty outputs array. Markdown
            // cells get neither.
            if (type == "code") it.putNull("execution_count").putArray("outputs")
          }
        }
      }
      // The language goes under metadata.language_info.name.
      json.putObject("metadata").putObject("language_info").put("name", language)
      json.put("nbformat", 4).put("nbformat_minor", 5)
      return json.toPrettyString()
    }
  }
}
