/*
 * Holds one completion candidate with optional offsets, kind and signature.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

data class JupyterCompleteType(val text: String,
                               val start: Int = -1,
                               val end: Int = -1,
                               val type: String = DEFAULT_TYPE,
                               val signature: String = "") {
  companion object {
    /**
     * Kind used when a reply entry gives no type.
     */
    const val DEFAULT_TYPE = "Jupyter Runtime"
  }
}
