// Stand-in for the host IDE's maker of file dialogs, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project

class FileChooserFactory {
  fun createSaveFileDialog(descriptor: FileSaverDescriptor, project: Project?): FileSaverDialog = FileSaverDialog(descriptor, project)

  companion object {
    private val instance = FileChooserFactory()

    @JvmStatic
    fun getInstance(): FileChooserFactory = instance
  }
}
