// Stand-in for the host IDE's virtual file helpers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs

object VfsUtilCore {
  /** The path of [file] below [ancestor] with '/' separators; null when [file] is not under it. */
  @JvmStatic
  fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? {
    val names = ArrayList<String>()
    var current: VirtualFile? = file
    while (current != null && current != ancestor) {
      names.add(current.name)
      current = current.parent
    }
    return if (current == null) null else names.asReversed().joinToString("/")
  }
}
