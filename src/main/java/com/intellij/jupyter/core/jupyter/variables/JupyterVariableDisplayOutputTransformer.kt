/*
 * Implements the display-output extension by turning stream outputs into their copyable text and
 * display-data outputs into the value of the highest-priority MIME type they contain, while any
 * other output kind yields null.
 */
package com.intellij.jupyter.core.jupyter.variables

import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JacksonUtil
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterStreamOutput

class JupyterVariableDisplayOutputTransformer : JupyterDisplayOutputTransformer {
  /**
   * Earlier entries win, so an output carrying both image/png and text/plain returns the image/png
   * value.
   */
  private val MIME_PRIORITY = listOf(
    MimeType.KOTLIN_DATAFRAME,
    MimeType.IMAGE_PNG,
    MimeType.TEXT_HTML,
    MimeType.TEXT_PLAIN
  )

  override fun transformOutput(jupyterOutput: JupyterOutput): String? {
    return when(jupyterOutput) {
      is JupyterStreamOutput -> jupyterOutput.getTextForCopy()
      is JupyterDisplayDataOutput -> {
        val json = jupyterOutput.data.json
        MIME_PRIORITY.forEach {
          val value = with(JacksonUtil) { json.getMime(it) }
          if (value != null) return value
        }

        null
      }
      else -> null
    }
  }
}
