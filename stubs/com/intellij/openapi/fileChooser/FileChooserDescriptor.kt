// Stand-in for the host IDE's description of what a file chooser may pick, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.vfs.VirtualFile

open class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean) {
  var title: String = ""
  private var extensions: Set<String>? = null

  fun withTitle(title: String): FileChooserDescriptor = apply { this.title = title }

  /** Only files with these extensions (any case) may be picked. */
  fun withExtensionFilter(vararg extensions: String): FileChooserDescriptor = apply { this.extensions = extensions.map { it.lowercase() }.toSet() }

  open fun isFileSelectable(file: VirtualFile?): Boolean {
    file ?: return false
    if (file.isDirectory) return chooseFolders
    return chooseFiles && extensions?.let { file.extension?.lowercase() in it } != false
  }
}
