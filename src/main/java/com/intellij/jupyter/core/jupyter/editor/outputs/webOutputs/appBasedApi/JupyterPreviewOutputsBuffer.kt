/*
 * Collects output additions, removals and JavaScript snippets for one web view between inlay
 * changes. Each inlaysChanged call sends everything pending as a single UpdateOutputs message and
 * then empties the buffers. Callers fill the buffers through the add and remove methods, and the
 * flush happens whenever the inlay listener fires.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.Output
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.UpdateOutputs
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.notebooks.visualization.InlaysChangedListener

class JupyterPreviewOutputsBuffer(private val webViewClient: JupyterWebViewClient) : InlaysChangedListener {

  /**
   * Pending outputs by id; a second addOutput for the same id replaces the first before any flush.
   */
  private val outputs: MutableMap<String, NodeToIndex> = mutableMapOf()
  private val js: MutableMap<String, Array<String>> = mutableMapOf()
  private val outputsToRemove: MutableSet<String> = mutableSetOf()

  private data class NodeToIndex(val node: String, val index: Int, val isTrusted: Boolean)

  override fun inlaysChanged() {
    // With nothing pending, no message is sent at all.
    if (outputs.isEmpty() && outputsToRemove.isEmpty() && js.isEmpty())
      return

    // Snippet arrays are joined in the map's insertion order, since mutableMapOf keeps keys
    // ordered.
    val flattenJs = js.values.flatMap { it.toList() }
    // Each output string is parsed as JSON here; malformed text makes readTree throw before the
    // send, so the buffers are not cleared.
    val newOutputs = outputs.map { (outputId, nodeToIndex) ->
      Output(outputId, stringOutputToJson(nodeToIndex.node), nodeToIndex.index, nodeToIndex.isTrusted)
    }

    val command = UpdateOutputs(outputsToRemove.toTypedArray(), newOutputs.toTypedArray(), flattenJs.toTypedArray())
    JupyterWebLog.info {
      """"
      |Send update outputs command:
      |Removed: ${outputsToRemove.joinToString(", ")}
      |Added: ${outputs.entries.joinToString(", ") { "${it.key} ${it.value.index}" }}
      |Js: ${flattenJs.joinToString(", ")}
    """.trimMargin()
    }

    webViewClient.sendMessageToWebView(command)
    // Buffers are cleared only after the message has been handed to the web view client.
    outputs.clear()
    outputsToRemove.clear()
    js.clear()
  }

  private fun stringOutputToJson(data: String): JsonNode {
    return jackson.readTree(data)
  }

  fun addJs(outputId: String, value: Array<String>) {
    js[outputId] = value
  }

  fun addOutput(outputId: String, output: String, ordinal: Int, isTrusted: Boolean) {
    outputs[outputId] = NodeToIndex(output, ordinal, isTrusted)
  }

  fun removeJs(outputId: String) {
    js.remove(outputId)
  }

  /**
   * Removing an id that is still pending just drops it: add "a" then remove "a" sends nothing. An
   * id never buffered, such as "b", goes into the removal list. If that id is added again before
   * the flush, it is sent as both removed and added.
   */
  fun removeOutput(outputId: String) {
    if (outputs.containsKey(outputId))
      outputs.remove(outputId)
    else
      outputsToRemove.add(outputId)
  }
}
