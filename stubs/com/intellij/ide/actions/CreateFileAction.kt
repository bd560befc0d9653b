// Stand-in for the host IDE's new-file action, so that the plug-in runs outside the IDE.
package com.intellij.ide.actions

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import java.nio.file.Files

object CreateFileAction {
  /** Splits `a/b/name` into the folder `a/b` under [parent] (made when missing) and the file name. */
  class MkDirs(name: String, parent: PsiDirectory) {
    val newName: String = name.substringAfterLast('/')
    val directory: PsiDirectory

    init {
      val folder = name.substringBeforeLast('/', "")
      directory = if (folder.isEmpty()) parent
      else {
        val path = Files.createDirectories(parent.virtualFile.toNioPath().resolve(folder))
        PsiDirectory(parent.project, LocalFileSystem.getInstance().findFileByNioFile(path) ?: error("Cannot create $path"))
      }
    }
  }
}
