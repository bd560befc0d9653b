// Stand-in for the notebook platform's notifier of changed bounds of a notebook editor's view, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.providers.bounds

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.util.concurrent.CopyOnWriteArrayList

/** Calls its listeners after the editor's content is resized or moved. */
class JupyterBoundsChangeHandler private constructor() {
  private val listeners = CopyOnWriteArrayList<() -> Unit>()

  fun subscribe(parentDisposable: Disposable, listener: () -> Unit) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun boundsChanged() = listeners.forEach { it() }

  companion object {
    private val KEY = Key.create<JupyterBoundsChangeHandler>("JupyterBoundsChangeHandler")

    fun install(editor: EditorImpl) {
      val handler = JupyterBoundsChangeHandler()
      editor.putUserData(KEY, handler)
      editor.contentComponent.addComponentListener(object : ComponentAdapter() {
        override fun componentResized(e: ComponentEvent) = handler.boundsChanged()
        override fun componentMoved(e: ComponentEvent) = handler.boundsChanged()
      })
    }

    fun get(editor: Editor): JupyterBoundsChangeHandler? = editor.getUserData(KEY)
  }
}
