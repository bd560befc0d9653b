// Stand-in for the host IDE's ANSI escape decoder, so that the plug-in runs outside the IDE: splits text by SGR codes into chunks with their attributes.
package com.intellij.execution.process

import com.intellij.openapi.util.Key

class AnsiEscapeDecoder {
  fun interface ColoredTextAcceptor {
    fun coloredTextAvailable(text: String, attributes: Key<*>)
  }

  /** The SGR parameters in force, e.g. "1;31"; empty means plain ("0", or "39"/"49" back to the default colours). Kept across calls, as a terminal does. */
  private var sgr = ""
  private val keys = HashMap<Pair<String, Key<*>>, ProcessOutputType>()

  /**
   * Hands [text] to [acceptor] in chunks: each chunk's attributes are [outputType] when no SGR code is in force,
   * else a coloured kind named by the SGR code (e.g. "\u001b[31m") over the base of [outputType].
   * Other escape sequences are dropped.
   */
  fun escapeText(text: String, outputType: Key<*>, acceptor: ColoredTextAcceptor) {
    val chunk = StringBuilder()
    var i = 0
    while (i < text.length) {
      val c = text[i]
      if (c == '\u001b' && i + 1 < text.length && text[i + 1] == '[') {
        var end = i + 2
        while (end < text.length && text[end] !in '@'..'~') end++
        if (end >= text.length) break
        flush(chunk, outputType, acceptor)
        if (text[end] == 'm') applySgr(text.substring(i + 2, end))
        i = end + 1
        continue
      }
      chunk.append(c)
      i++
    }
    flush(chunk, outputType, acceptor)
  }

  private fun applySgr(params: String) {
    val codes = params.split(';').filter { it.isNotEmpty() }
    if (codes.isEmpty() || codes.all { it == "0" || it == "39" || it == "49" }) {
      sgr = ""
      return
    }
    val resetAt = codes.lastIndexOf("0")
    val kept = if (resetAt >= 0) codes.drop(resetAt + 1) else (sgr.split(';').filter { it.isNotEmpty() } + codes)
    sgr = kept.joinToString(";")
  }

  private fun flush(chunk: StringBuilder, outputType: Key<*>, acceptor: ColoredTextAcceptor) {
    if (chunk.isEmpty()) return
    val attributes: Key<*> = if (sgr.isEmpty()) outputType
    else keys.getOrPut(sgr to outputType) {
      ProcessOutputType("\u001b[${sgr}m", (outputType as? ProcessOutputType)?.baseOutputType ?: ProcessOutputType.STDOUT)
    }
    acceptor.coloredTextAvailable(chunk.toString(), attributes)
    chunk.setLength(0)
  }
}
