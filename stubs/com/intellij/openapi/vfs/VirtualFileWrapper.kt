// Stand-in for the host IDE's wrapper of a file picked in a save dialog, so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFileWrapper(val path: Path) {
  /** The picked file, made empty when it does not exist yet. */
  val file: VirtualFile?
    get() {
      if (!Files.exists(path)) {
        Files.createDirectories(path.parent)
        Files.createFile(path)
      }
      return LocalFileSystem.getInstance().findFileByNioFile(path)
    }
}
