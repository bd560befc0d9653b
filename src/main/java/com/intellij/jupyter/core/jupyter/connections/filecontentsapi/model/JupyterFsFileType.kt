package com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model

/** Entry types of the contents API, by their wire names. */
enum class JupyterFsFileType(val value: String) {
  FILE("file"), DIRECTORY("directory"), NOTEBOOK("notebook");

  companion object {
    /**
     * Null or an unknown name falls back to FILE.
     */
    fun of(value: String?): JupyterFsFileType = entries.firstOrNull { it.value == value } ?: FILE
  }
}
