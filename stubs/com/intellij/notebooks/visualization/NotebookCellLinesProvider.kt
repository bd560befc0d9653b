// Stand-in for the notebook platform's provider of cell lines for an editor, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization

import com.intellij.openapi.editor.Editor

object NotebookCellLinesProvider {
  /** Makes the editor's document a notebook document: its cell lines exist from now on. */
  fun install(editor: Editor) {
    NotebookCellLines.get(editor.document)
  }
}
