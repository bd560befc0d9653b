/*
 * Declares an RPC interface for changing cell tags and metadata, naming each cell by editor id
 * plus ordinal.
 */
package com.intellij.jupyter.core.remote

import com.intellij.jupyter.core.jupyter.nbformat.metadata.JupyterTag
import com.intellij.openapi.editor.impl.EditorId

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

@Rpc
interface RemoteMetadataUpdaterApi : RemoteApi<Unit> {
  suspend fun addTag(editorId: EditorId, cellOrdinal: Int, tag: JupyterTag)

  suspend fun removeTag(editorId: EditorId, cellOrdinal: Int, tag: JupyterTag)

  /**
   * Unlike RemoteMetadataUpdater.setMetadata, the value is passed as a JSON string, not a
   * JsonNode.
   */
  suspend fun setMetadata(editorId: EditorId, cellOrdinal: Int, key: String, jsonStringValue: String)

  suspend fun removeMetadata(editorId: EditorId, cellOrdinal: Int, key: String)
}
