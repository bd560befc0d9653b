// Stand-in for the notebook platform's output data key extractor extension point, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.outputs

import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

interface NotebookOutputDataKeyExtractor {
  /** The outputs of the cell at [interval], or null when this extractor does not handle the editor or cell. */
  fun extract(editor: Editor, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey>?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<NotebookOutputDataKeyExtractor> = ExtensionPointName("com.intellij.notebooks.outputDataKeyExtractor")

    /** The first extractor's keys for the cell. */
    fun extract(editor: Editor, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey>? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.extract(editor, interval) }
  }
}
