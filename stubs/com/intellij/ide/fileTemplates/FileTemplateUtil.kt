// Stand-in for the host IDE's creation of files from templates, so that the plug-in runs outside the IDE.
package com.intellij.ide.fileTemplates

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.IncorrectOperationException
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.util.Properties

object FileTemplateUtil {
  /** Writes the template's text, with `${NAME}` replaced by the properties, to a new file [fileName] (the template's extension added when missing). */
  @JvmStatic
  fun createFromTemplate(template: FileTemplate, fileName: String, props: Properties, directory: PsiDirectory): PsiFile {
    val name = if (template.extension.isEmpty() || fileName.endsWith(".${template.extension}")) fileName else "$fileName.${template.extension}"
    val path = directory.virtualFile.toNioPath().resolve(name)
    if (Files.exists(path)) throw IncorrectOperationException("File $name already exists")
    // Plain text replacement; the IDE runs Velocity, so directives such as #if stay unevaluated
    // here.
    val text = props.stringPropertyNames().fold(template.text) { text, key -> text.replace("\${$key}", props.getProperty(key)) }
    Files.writeString(path, text)
    val file = LocalFileSystem.getInstance().findFileByNioFile(path) ?: throw IncorrectOperationException("Cannot create $name")
    return PsiManager.getInstance(directory.project).findFile(file) ?: throw IncorrectOperationException("Cannot create $name")
  }
}
