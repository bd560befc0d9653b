/*
 * Lists the output kinds, each with its JSON output_type string. byValue maps a string back to its
 * kind and throws on unknown strings.
 */
package com.intellij.jupyter.core.jupyter.nbformat.outputs

enum class JupyterOutputType(val value: String) {
  STREAM("stream"),
  DISPLAY_DATA("display_data"),
  EXECUTE_RESULT("execute_result"),
  ERROR("error");

  companion object {
    private val valuesByValue = entries.associateBy { it.value }
    fun byValue(value: String): JupyterOutputType = checkNotNull(valuesByValue[value]) { "Unknown output type $value" }
  }
}
