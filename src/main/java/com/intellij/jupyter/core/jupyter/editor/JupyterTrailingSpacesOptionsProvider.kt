/*
 * Gives trailing-space options only to files that BackedNotebookVirtualFile reports as backed,
 * returning one shared options object for them.
 */
package com.intellij.jupyter.core.jupyter.editor

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.fileEditor.TrailingSpacesOptionsProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Supplies [JupyterTrailingSpaceOptions] for [com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile] files.
 */
class JupyterTrailingSpacesOptionsProvider : TrailingSpacesOptionsProvider {
  override fun getOptions(project: Project, file: VirtualFile): TrailingSpacesOptionsProvider.Options? =
    if (BackedNotebookVirtualFile.isBacked(file)) {
      JupyterTrailingSpaceOptions
    }
    else {
      // Every other file gets null, meaning this provider supplies no options for it.
      null
    }
}
