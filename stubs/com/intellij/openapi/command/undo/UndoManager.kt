// Stand-in for the host IDE's undo manager: each command (with its document changes and undoable actions) is one step to undo and redo, so that the plug-in runs outside the IDE.
package com.intellij.openapi.command.undo

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

/** One history for the application: steps are the commands run through the command processor. */
class UndoManager {
  private class Step(val name: String?) {
    val actions = mutableListOf<UndoableAction>()
  }

  private class DocumentChange(private val event: DocumentEvent) : UndoableAction {
    override fun undo() = event.document.replaceString(event.offset, event.offset + event.newLength, event.oldFragment)
    override fun redo() = event.document.replaceString(event.offset, event.offset + event.oldLength, event.newFragment)
    override fun getAffectedDocuments(): Array<DocumentReference> = arrayOf(DocumentReferenceManager.getInstance().create(event.document))
    override fun isGlobal(): Boolean = false
  }

  private val undoStack = ArrayDeque<Step>()
  private val redoStack = ArrayDeque<Step>()
  private var current: Step? = null
  private var replaying = false

  init {
    Document.allDocumentsListeners.add(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        if (!replaying) synchronized(this@UndoManager) { current?.actions?.add(DocumentChange(event)) }
      }
    })
  }

  @Synchronized
  fun commandStarted(name: String?) {
    current = Step(name)
  }

  @Synchronized
  fun commandFinished() {
    current?.takeIf { it.actions.isNotEmpty() }?.let {
      undoStack.addLast(it)
      redoStack.clear()
    }
    current = null
  }

  /** Adds [action] to the running command's step, or makes it a step of its own. */
  @Synchronized
  fun undoableActionPerformed(action: UndoableAction) {
    if (replaying) return
    current?.actions?.add(action) ?: run {
      undoStack.addLast(Step(null).also { it.actions.add(action) })
      redoStack.clear()
    }
  }

  /**
   * The editor is ignored in this stub, and one history serves all documents, unlike the IDE,
   * where undo and redo follow the given editor's documents.
   */
  fun isUndoAvailable(editor: FileEditor?): Boolean = undoStack.isNotEmpty()

  fun isRedoAvailable(editor: FileEditor?): Boolean = redoStack.isNotEmpty()

  fun undo(editor: FileEditor?) {
    val step = synchronized(this) { undoStack.removeLastOrNull() } ?: return
    replay { step.actions.asReversed().forEach { it.undo() } }
    synchronized(this) { redoStack.addLast(step) }
  }

  fun redo(editor: FileEditor?) {
    val step = synchronized(this) { redoStack.removeLastOrNull() } ?: return
    replay { step.actions.forEach { it.redo() } }
    synchronized(this) { undoStack.addLast(step) }
  }

  private fun replay(block: () -> Unit) {
    replaying = true
    try {
      runWriteAction { block() }
    }
    finally {
      replaying = false
    }
  }

  companion object {
    @JvmStatic
    fun getGlobalInstance(): UndoManager = ApplicationManager.getApplication().getService(UndoManager::class.java)

    /**
     * The project is ignored in this stub: it returns the one application history, unlike the IDE,
     * which keeps a history per project.
     */
    @JvmStatic
    fun getInstance(project: Project): UndoManager = getGlobalInstance()
  }
}
