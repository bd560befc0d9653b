package com.intellij.jupyter.core.jupyter.nbformat

/**
 * [mimeType] is the key of one form in an output's data. VND_PATTERN holds a prefix, not a full
 * type.
 */
enum class MimeType(val mimeType: String) {
  TEXT_PLAIN("text/plain"),
  TEXT_HTML("text/html"),
  TEXT_MARKDOWN("text/markdown"),
  LATEX("text/latex"),
  IMAGE_PNG("image/png"),
  IMAGE_JPG("image/jpeg"),
  IMAGE_BMP("image/bmp"),
  IMAGE_SVG("image/svg+xml"),
  GIF("image/gif"),
  APPLICATION_JSON("application/json"),
  APPLICATION_JAVASCRIPT("application/javascript"),
  GEO_JSON("application/geo+json"),
  WIDGET_VIEW("application/vnd.jupyter.widget-view+json"),
  VDOM_PATTERN("application/vdom.v1+json"),
  VND_PATTERN("application/vnd."),
  KOTLIN_DATAFRAME("application/kotlindataframe+json"),
  LETS_PLOT("application/plot+json"),
  /**
   * DEBUG, EMPTY and UNKNOWN are not in PRIORITY, so a mime lookup never yields them.
   */
  DEBUG("debug"),
  EMPTY(""),
  UNKNOWN("unknown");

  companion object {
    // The richest form first, as Jupyter front ends pick among the forms of one output.
    private val PRIORITY = listOf(WIDGET_VIEW, APPLICATION_JAVASCRIPT, KOTLIN_DATAFRAME, LETS_PLOT, GEO_JSON, VDOM_PATTERN,
                                  TEXT_HTML, TEXT_MARKDOWN, IMAGE_SVG, LATEX, IMAGE_PNG, IMAGE_JPG, IMAGE_BMP, GIF,
                                  APPLICATION_JSON, VND_PATTERN, TEXT_PLAIN)

    // The type of a mime string; vendor types ("application/vnd.…") other than widget views give VND_PATTERN.
    private fun of(mime: String): MimeType? =
      entries.firstOrNull { it.mimeType == mime && it in PRIORITY }
      ?: VND_PATTERN.takeIf { mime.startsWith(VND_PATTERN.mimeType) }

    /** The most preferred known type among [mimes]; null when none is known. */
    fun getFirstAcceptableMimeType(mimes: List<String>): MimeType? = firstAcceptable(mimes) { true }

    /** As [getFirstAcceptableMimeType], leaving widget views out. */
    fun getFirstAcceptableMimeTypeNotWidget(mimes: List<String>): MimeType? = firstAcceptable(mimes) { it != WIDGET_VIEW }

    private fun firstAcceptable(mimes: List<String>, filter: (MimeType) -> Boolean): MimeType? {
      // Only which types occur matters, not their order or repeats: ["text/plain", "text/html"]
      // gives TEXT_HTML.
      val types = mimes.mapNotNull { of(it) }.filter(filter).toSet()
      // An empty list, or one of only unknown types, gives null.
      return PRIORITY.firstOrNull { it in types }
    }
  }
}
