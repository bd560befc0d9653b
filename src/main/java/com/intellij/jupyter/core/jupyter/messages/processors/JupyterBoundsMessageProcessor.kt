/*
 * Handles "boundsChanged" messages whose payload, as the type reference given to the base
 * processor declares, is an array of cell output bounds. process passes that array to a listener,
 * which applies the bounds to the editor's web viewer, records a web-view usage event and logs
 * each cell's id, top and height. A web viewer must already exist for this editor when a message
 * arrives.
 */
package com.intellij.jupyter.core.jupyter.messages.processors

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.CellOutputBounds
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebViewer
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.JupyterPreviewMessageListener
import com.intellij.openapi.editor.Editor

class JupyterBoundsMessageProcessor(private val editor: Editor) :
  JupyterMessageProcessor<Array<CellOutputBounds>>("boundsChanged", reference) {

  companion object {
    /**
     * The anonymous TypeReference subclass keeps the array's element type, which a plain class
     * literal could not carry for a generic target.
     */
    private val reference = object : TypeReference<Array<CellOutputBounds>>() {}
  }

  private val listener: JupyterBoundsChangeListener = JupyterPreviewMessageListener { cells ->
    val webViewer = JupyterWebViewer.get(editor)!!
    webViewer.changeCellBounds(cells)
    JupyterFeaturesCollector.logWebViewEvent(editor, JupyterFeaturesCollector.WebViewEvent.WEB_VIEWER_BOUNDS_CHANGED)
    JupyterWebLog.info {
      "Bounds changed: ${cells.joinToString {
        "${it.id} ${it.top} ${it.height}"
      }}"
    }
  }

  override fun process(dataFromMessage: Array<CellOutputBounds>,
                       buffers: List<String?>,
                       metadata: JsonNode) {
    listener.windowsBoundChanged(dataFromMessage)
  }
}
