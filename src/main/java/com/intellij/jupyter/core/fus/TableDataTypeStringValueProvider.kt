package com.intellij.jupyter.core.fus

import com.fasterxml.jackson.databind.JsonNode

/**
 * Names the kind of table a display output holds, for usage statistics.
 */
object TableDataTypeStringValueProvider {
  /**
   * The validation rule also accepts this value.
   */
  const val NOT_ANY: String = "NOT_ANY"

  /** Table kinds by the mime type that carries them, in order of preference. */
  internal val TYPES_BY_MIME: List<Pair<String, String>> = listOf(
    "application/vnd.dataresource+json" to "DATA_RESOURCE",
    "application/vnd.dataframe+json" to "DATAFRAME",
    "application/kotlindataframe+json" to "KOTLIN_DATAFRAME",
    "text/html" to "HTML_TABLE",
  )

  /**
   * The kind of the first table mime type present in [data], or [NOT_ANY]. With [withConversion], an html
   * value counts only when it holds a `<table`.
   */
  fun getTableDataType(data: JsonNode?, withConversion: Boolean): String {
    if (data == null) return NOT_ANY
    // Order decides the result: data holding both a dataresource and html reports DATA_RESOURCE.
    for ((mime, type) in TYPES_BY_MIME) {
      val value = data[mime] ?: continue
      if (mime == "text/html" && withConversion) {
        // nbformat may store text as an array of lines that keep their own newlines, so the lines
        // are joined with no separator.
        val html = if (value.isArray) value.joinToString("") { it.asText() } else value.asText()
        // Html without a table is skipped; no table mime type follows it, so the result is
        // NOT_ANY.
        if (!html.contains("<table", ignoreCase = true)) continue
      }
      return type
    }
    return NOT_ANY
  }
}
