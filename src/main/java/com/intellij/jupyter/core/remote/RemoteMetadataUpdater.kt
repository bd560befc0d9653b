/*
 * Defines an extension point for passing notebook metadata changes on. Tag changes name a cell by
 * editor and ordinal, while key-value metadata changes take a JupyterCell object directly.
 */
package com.intellij.jupyter.core.remote

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.metadata.JupyterTag
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

interface RemoteMetadataUpdater {

  fun tagAdded(editor: Editor, cellOrdinal: Int, tag: JupyterTag)

  fun tagRemoved(editor: Editor, cellOrdinal: Int, tag: JupyterTag)

  /**
   * The value is a Jackson JsonNode, so any JSON shape can be stored under the key.
   */
  fun setMetadata(cell: JupyterCell, key: String, value: JsonNode)

  fun removeMetadata(cell: JupyterCell, key: String)

  companion object {
    val EP_NAME = ExtensionPointName.create<RemoteMetadataUpdater>("com.intellij.jupyter.core.remote.remoteMetadataUpdater")
  }
}
