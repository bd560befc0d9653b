// Stand-in for the host IDE's file drop handlers (`fileDropHandler` extensions), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.extensions.ExtensionPointName

interface FileDropHandler {
  /** True when the handler took the drop. */
  suspend fun handleDrop(e: FileDropEvent): Boolean

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<FileDropHandler> = ExtensionPointName("com.intellij.fileDropHandler")
  }
}
