package com.intellij.jupyter.core.core.impl.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.Key

object NotebookCellLinesEditorUtils {
  /** Set on an editor while its position keeper must not move the caret or viewport by itself. */
  val IGNORE_POSITION_KEEPER: Key<Boolean> = Key.create("NotebookCellLines.IGNORE_POSITION_KEEPER")

  fun scrollTo(editor: Editor, line: Int, scrollType: ScrollType) {
    editor.scrollingModel.scrollTo(LogicalPosition(line, 0), scrollType)
  }

  fun <T> withIgnoreStandardEditorPositionKeeper(editor: Editor, block: () -> T): T {
    // The previous value is restored, even on an exception, so nested calls keep the outer
    // setting.
    val previous = editor.getUserData(IGNORE_POSITION_KEEPER)
    editor.putUserData(IGNORE_POSITION_KEEPER, true)
    try {
      return block()
    }
    finally {
      editor.putUserData(IGNORE_POSITION_KEEPER, previous)
    }
  }
}
