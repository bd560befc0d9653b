// Stand-in for the host IDE's per-file options of trailing space stripping on save, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface TrailingSpacesOptionsProvider {
  fun getOptions(project: Project, file: VirtualFile): Options?

  /** Null answers leave the user's setting in force. */
  interface Options {
    val stripTrailingSpaces: Boolean?
    val ensureNewLineAtEOF: Boolean?
    val removeTrailingBlankLines: Boolean?
    val changedLinesOnly: Boolean?
    val keepTrailingSpacesOnCaretLine: Boolean?
  }

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<TrailingSpacesOptionsProvider> = ExtensionPointName("com.intellij.trailingSpacesOptionsProvider")
  }
}
