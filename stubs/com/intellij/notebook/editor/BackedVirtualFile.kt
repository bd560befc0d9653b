// Stand-in for the host IDE's files that stand for another (origin) file, so that the plug-in runs outside the IDE.
package com.intellij.notebook.editor

import com.intellij.openapi.vfs.VirtualFile

interface BackedVirtualFile {
  fun getOriginFile(): VirtualFile
}
