/*
 * Builds web output descriptions for notebook outputs, one call per output, then one final call
 * with null. Display-data outputs carrying JavaScript are buffered and return null; other display
 * data becomes an Output keyed by cell id and output index. The final call returns all buffered
 * script lines as one JavaScript entry with a random id, or null if none were buffered. Other
 * output kinds return null, and the buffer and marker flag last for the collector's lifetime.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.jupyter.helper.toJupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import java.util.UUID

class JupyterDataKeyCollector {
  /**
   * Script lines from every JavaScript output, kept in call order.
   */
  private val js = arrayListOf<String>()

  /**
   * Set by the first untrusted HTML output containing a script tag, so only that output is
   * flagged.
   */
  private var unsafeMarkerCreated = false

  fun createOutputInfo(
    outputAndIndex: Pair<JupyterOutput, Int>?,
    interval: NotebookCellLines.Interval,
    editor: Editor,
  ): JupyterWebOutputInfo? {
    val pointer = NotebookIntervalPointerFactory.get(editor).create(interval)

    if (outputAndIndex == null) {
      return if (js.isEmpty()) {
        // no outputs
        null
      }
      else {
        JupyterWebOutputInfo.JavaScript(js.toTypedArray(), UUID.randomUUID().toString())
      }
    }

    val (output, outputIndex) = outputAndIndex
    if (output !is JupyterDisplayDataOutput) {
      // only display data outputs are handled
      return null
    }

    val data = output.data
    val scriptLines = data.getAsMultiline(MimeType.APPLICATION_JAVASCRIPT.mimeType)
    if (scriptLines == null) {
      val manager = JupyterNotebookTrustManager.get(editor)
      // With no trust manager for the editor, the output counts as untrusted.
      val isTrusted = manager?.isOutputTrusted(pointer) ?: false
      val html = data.getAsString(MimeType.TEXT_HTML.mimeType)
      val unsafeMarker = if (html?.contains("<script") == true && !isTrusted && !unsafeMarkerCreated) {
        unsafeMarkerCreated = true
        true
      }
      else {
        false
      }
      // Throws if the editor is not an EditorImpl, the interval has no cell, or the pointer no
      // longer resolves.
      val jupyterCell = pointer.toJupyterCell(editor as EditorImpl)
      return JupyterWebOutputInfo.Output(data.toV4Json().toString(),
                                         "${jupyterCell!!.id}_${outputIndex}",
                                         pointer.get()!!.ordinal,
                                         outputIndex,
                                         unsafeMarker,
                                         jupyterCell.id)
    }

    // Scripts are not rendered per output but emitted together in the final null call.
    js.addAll(scriptLines)
    return null
  }
}
