// Stand-in for the host IDE's editor action manager: per action id, the built-in caret handler wrapped by the
// `editorActionHandler` extensions of the descriptors, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.impl.EditorLastActionTracker
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

class EditorActionManager {
  private val handlers = ConcurrentHashMap<String, EditorActionHandler>()

  /** The handler chain of [actionId]: the first extension in order is the outermost. */
  fun getActionHandler(actionId: String): EditorActionHandler? {
    handlers[actionId]?.let { return it }
    val extensions = ApplicationManager.descriptors.extensions("com.intellij.editorActionHandler").filter { it.attributes["action"] == actionId }
    // Only the ids in moves get a built-in handler here. For any other id with no extension this
    // gives null, unlike the IDE, where every editor action has one.
    val chain = extensions.reversed().fold(CaretMoveHandler.forAction(actionId)) { original, ext ->
      val cls = Class.forName(ext.implementationClass ?: return@fold original)
      val withOriginal = cls.declaredConstructors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0] == EditorActionHandler::class.java }
      (withOriginal?.apply { isAccessible = true }?.newInstance(original)
       ?: cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()) as EditorActionHandler
    } ?: return null
    return handlers.putIfAbsent(actionId, chain) ?: chain
  }

  /** Runs the handler chain of [actionId] on [editor], as pressing its key would. */
  fun execute(actionId: String, editor: Editor, dataContext: DataContext?): Boolean {
    val handler = getActionHandler(actionId) ?: return false
    if (!handler.isEnabled(editor, null, dataContext)) return false
    EditorLastActionTracker.getInstance().lastActionId = actionId
    handler.execute(editor, null, dataContext)
    return true
  }

  fun setReadonlyFragmentModificationHandler(document: Document, handler: ReadonlyFragmentModificationHandler) {
    document.putUserData(READONLY_HANDLER, handler)
  }

  /** The document's handler of edits refused in a read-only fragment; the host's own says so. */
  fun getReadonlyFragmentModificationHandler(document: Document): ReadonlyFragmentModificationHandler =
    document.getUserData(READONLY_HANDLER) ?: ReadonlyFragmentModificationHandler { println("read-only fragment: ${it.message}") }

  /** The host's own caret movements by arrow, line, page and text start/end keys. */
  private class CaretMoveHandler(private val move: (Editor, Caret) -> Int, private val withSelection: Boolean) : EditorActionHandler(true) {
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
      val c = caret ?: editor.caretModel.primaryCaret
      val anchor = if (c.hasSelection()) c.leadSelectionOffset else c.offset
      // The view does not scroll to the moved caret here, unlike the IDE.
      c.moveToOffset(move(editor, c))
      if (withSelection) c.setSelection(anchor, c.offset) else c.removeSelection()
    }

    companion object {
      /** Whether a collapsed fold region hides the whole text of [line] (as over a notebook cell marker). */
      private fun isFolded(editor: Editor, line: Int): Boolean {
        val document = editor.document
        val start = document.getLineStartOffset(line)
        val end = document.getLineEndOffset(line)
        return end > start && editor.foldingModel.allFoldRegions.any { !it.isExpanded && it.startOffset <= start && it.endOffset >= end }
      }

      private fun lines(editor: Editor, caret: Caret, shift: Int): Int {
        val pos = caret.logicalPosition
        val last = maxOf(0, editor.document.lineCount - 1)
        var line = (pos.line + shift).coerceIn(0, last)
        // A folded line is passed over, as the view shows nothing of it.
        val step = if (shift < 0) -1 else 1
        while (shift != 0 && line in 1 until last && isFolded(editor, line)) line += step
        if (isFolded(editor, line)) line = pos.line
        return editor.logicalPositionToOffset(LogicalPosition(line, pos.column))
      }

      private fun page(editor: Editor): Int = maxOf(1, editor.scrollingModel.visibleArea.height / editor.lineHeight)

      private val moves: Map<String, (Editor, Caret) -> Int> = mapOf(
        "EditorUp" to { e, c -> lines(e, c, -1) },
        "EditorDown" to { e, c -> lines(e, c, 1) },
        "EditorLeft" to { _, c -> maxOf(0, c.offset - 1) },
        "EditorRight" to { e, c -> minOf(e.document.textLength, c.offset + 1) },
        "EditorLineStart" to { e, c -> e.document.getLineStartOffset(c.logicalPosition.line) },
        "EditorLineEnd" to { e, c -> e.document.getLineEndOffset(c.logicalPosition.line) },
        "EditorTextStart" to { _, _ -> 0 },
        "EditorTextEnd" to { e, _ -> e.document.textLength },
        "EditorPageUp" to { e, c -> lines(e, c, -page(e)) },
        "EditorPageDown" to { e, c -> lines(e, c, page(e)) },
      )

      fun forAction(actionId: String): EditorActionHandler? {
        val base = actionId.removeSuffix("WithSelection")
        return moves[base]?.let { CaretMoveHandler(it, base != actionId) }
      }
    }
  }

  companion object {
    private val READONLY_HANDLER = Key.create<ReadonlyFragmentModificationHandler>("READONLY_FRAGMENT_HANDLER")

    @JvmStatic
    fun getInstance(): EditorActionManager = ApplicationManager.getApplication().getService(EditorActionManager::class.java)
  }
}
