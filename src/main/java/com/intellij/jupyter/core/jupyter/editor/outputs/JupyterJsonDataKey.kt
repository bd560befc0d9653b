package com.intellij.jupyter.core.jupyter.editor.outputs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey

/** An application/json output. */
data class JupyterJsonDataKey(val json: JsonNode, val executionCount: Int?) : NotebookOutputDataKey {
  /**
   * An explicit JSON null under the mime type is a node rather than Kotlin null, so it still
   * yields a key.
   */
  companion object {
    /** The key for the application/json value of display data [data], or null when it has none. */
    fun extract(data: ObjectNode, executionCount: Int?): JupyterJsonDataKey? =
      data[MimeType.APPLICATION_JSON.mimeType]?.let { JupyterJsonDataKey(it, executionCount) }
  }
}
