// Stand-in for the host IDE's description of a save dialog (title and allowed extensions), so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileChooser

open class FileSaverDescriptor(title: String, val description: String, vararg val extensions: String) : FileChooserDescriptor(true, false) {
  var isForcedToUseIdeaFileChooser: Boolean = false

  init {
    withTitle(title)
  }
}
