package com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model

/** Content formats of the contents API, by their wire names. */
enum class JupyterFsFileFormat(val value: String) {
  /**
   * Only base64 needs naming: fromJson reads content in any other format as text or JSON.
   */
  BASE64("base64"),
}
