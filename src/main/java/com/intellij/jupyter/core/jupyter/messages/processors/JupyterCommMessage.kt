package com.intellij.jupyter.core.jupyter.messages.processors

import com.fasterxml.jackson.databind.JsonNode
import java.util.UUID

/** A comm message the web front end (a widget) sends to the kernel. */
data class JupyterCommMessage(
  val commId: String? = null,
  val messageType: String? = null,
  val data: JsonNode? = null,
  val messageId: UUID = UUID.randomUUID(),
  val targetName: String? = null,
)
