// Stand-in for the notebook platform's batcher of editor view updates, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.InlaysChangedListener
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** Runs view updates of one notebook editor in batches and tells the changed listener after each outermost batch. */
class NotebookViewUpdater private constructor() {
  private var listener: InlaysChangedListener? = null
  private var depth = 0

  fun setChangedListener(listener: InlaysChangedListener?) {
    this.listener = listener
  }

  fun <T> update(block: () -> T): T {
    depth++
    try {
      return block()
    }
    finally {
      if (--depth == 0) listener?.inlaysChanged()
    }
  }

  companion object {
    private val KEY = Key.create<NotebookViewUpdater>("NotebookViewUpdater")

    @JvmStatic
    fun install(editor: Editor): NotebookViewUpdater =
      editor.getUserData(KEY) ?: NotebookViewUpdater().also { editor.putUserData(KEY, it) }

    @JvmStatic
    fun getOrNull(editor: Editor): NotebookViewUpdater? = editor.getUserData(KEY)
  }
}
