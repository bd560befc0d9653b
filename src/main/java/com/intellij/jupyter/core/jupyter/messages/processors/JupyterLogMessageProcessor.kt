/*
 * Sends "log" messages from the web view to IDE logging. Entries flagged high severity go to this
 * class's logger as warnings; all others go to the web output log at info level.
 */
package com.intellij.jupyter.core.jupyter.messages.processors

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.openapi.diagnostic.Logger

class JupyterLogMessageProcessor : JupyterMessageProcessor<LogMessage>("log", LogMessage::class.java) {
  override fun process(dataFromMessage: LogMessage,
                       buffers: List<String?>,
                       metadata: JsonNode) {
    if (dataFromMessage.highSeverity) {
      Logger.getInstance(JupyterLogMessageProcessor::class.java).warn(dataFromMessage.message)
    }
    else {
      JupyterWebLog.info { dataFromMessage.message }
    }
  }
}
