/*
 * Exposes kernel info reply fields as getters that reread the message content on every access, so
 * nothing is cached; optional fields become null or empty lists when absent.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

class JupyterKernelInfoReplyMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {
  val status: String
    get() = messageContent["status"].asText()

  val protocolVersion: String
    get() = messageContent["protocol_version"].asText()

  val implementation: String
    get() = messageContent["implementation"].asText()

  val implementationVersion: String
    get() = messageContent["implementation_version"].asText()

  val languageInfo: LanguageInfo
    get() = messageContent["language_info"].let {
      val name = it["name"].asText()
      val version = it["version"].asText()
      val mimetype = it["mimetype"].asText()
      val fileExtension = it["file_extension"].asText()
      // These three keys may be missing, giving null instead of failing.
      val pygmentsLexer = it["pygments_lexer"]?.asText()
      val codemirrorMode = it["codemirror_mode"]?.asText()
      val nbconvertExporter = it["nbconvert_exporter"]?.asText()
      LanguageInfo(name, version, mimetype, fileExtension, pygmentsLexer, codemirrorMode, nbconvertExporter)
    }

  val banner: String
    get() = messageContent["banner"].asText()

  val supportedFeatures: List<String>
    get() = messageContent["supported_features"]?.asSequence()?.map { it.asText() }?.toList() ?: listOf()

  val debugger: Boolean
    get() = supportedFeatures.contains("debugger")

  val helpLinks: List<HelpLink>
    get() = messageContent["help_links"]?.map {
      HelpLink(it["text"].asText(), it["url"].asText())
    } ?: listOf()
}
