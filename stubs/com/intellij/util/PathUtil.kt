// Stand-in for the host IDE's path helpers, so that the plug-in runs outside the IDE.
package com.intellij.util

object PathUtil {
  /** The text after the last dot of the file name, or null when the name has none. */
  @JvmStatic
  fun getFileExtension(name: String): String? {
    val fileName = name.substringAfterLast('/').substringAfterLast('\\')
    val dot = fileName.lastIndexOf('.')
    return if (dot < 0) null else fileName.substring(dot + 1)
  }
}
