package com.intellij.jupyter.core.jupyter.connections.filecontentsapi

import com.intellij.jupyter.core.jupyter.connections.filecontentsapi.model.JupyterFileInfo
import java.io.OutputStream

/** A stream that uploads a remote file; [fileInfo] is the saved file once closed. */
abstract class FileWriterOutputStream : OutputStream() {
  /**
   * Null while no saved file is known, for example before close().
   */
  abstract val fileInfo: JupyterFileInfo?
}
