// Stand-in for the host IDE's caret model (one primary caret, caret listeners), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class CaretModel(val editor: Editor) {
  private val listeners = CopyOnWriteArrayList<CaretListener>()
  val primaryCaret: Caret = Caret(this)
  val currentCaret: Caret get() = primaryCaret
  /**
   * Only the primary caret exists here, whereas the IDE's caret model can hold several carets.
   */
  val allCarets: List<Caret> get() = listOf(primaryCaret)
  val offset: Int get() = primaryCaret.offset
  val logicalPosition: LogicalPosition get() = primaryCaret.logicalPosition
  val visualPosition: VisualPosition get() = primaryCaret.visualPosition

  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)

  fun runForEachCaret(action: (Caret) -> Unit) = allCarets.forEach(action)

  fun addCaretListener(listener: CaretListener) {
    listeners.add(listener)
  }

  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  internal fun fire(event: CaretEvent) = listeners.forEach { it.caretPositionChanged(event) }

  internal fun documentChanged(e: DocumentEvent) = allCarets.forEach { it.documentChanged(e) }
}
