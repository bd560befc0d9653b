// Stand-in for the host IDE's file types, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.Icon

interface FileType {
  val name: String
  val description: String get() = name
  val defaultExtension: String
  val icon: Icon? get() = null
  val isBinary: Boolean get() = false
}

abstract class LanguageFileType(val language: Language) : FileType

object PlainTextFileType : FileType {
  override val name = "PLAIN_TEXT"
  override val defaultExtension = "txt"
}

object UnknownFileType : FileType {
  override val name = "UNKNOWN"
  override val defaultExtension = ""
  override val isBinary = true
}

/** File types come from the host's `fileType` extensions (attributes `name`, `extensions`, `implementationClass`). */
class FileTypeManager {
  private val byExtension: Map<String, FileType> by lazy {
    com.intellij.openapi.application.ApplicationManager.descriptors.extensions("com.intellij.fileType").flatMap { d ->
      val type = Class.forName(d.implementationClass).kotlin.objectInstance as FileType
      d.attributes["extensions"].orEmpty().split(';').map { it to type }
    }.toMap()
  }

  /**
   * Only the text after the last dot is looked at, unlike the IDE, which also matches whole file
   * names and name patterns.
   */
  fun getFileTypeByFileName(name: String): FileType = getFileTypeByExtension(name.substringAfterLast('.', ""))

  fun getFileTypeByExtension(extension: String): FileType =
    byExtension[extension.lowercase()] ?: if (extension == "txt") PlainTextFileType else UnknownFileType

  companion object {
    private val instance = FileTypeManager()
    @JvmStatic fun getInstance(): FileTypeManager = instance
  }
}
