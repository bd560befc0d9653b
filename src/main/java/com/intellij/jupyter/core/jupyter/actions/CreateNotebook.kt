/*
 * Creates a file from a template with extra template variables and sets it up for the Jupyter
 * editor. The name is first split into subdirectories and a final file name. Default template
 * properties are then overlaid with templateValues, and the file is created. Next, the Jupyter
 * editor provider is attached to the new file, which is opened unless it is remote, and the
 * template name is optionally remembered. The result is the created PsiFile for local files, or
 * null for remote files and failures.
 */
package com.intellij.jupyter.core.jupyter.actions

import com.intellij.ide.actions.CreateFileAction
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.util.PropertiesComponent
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditorProvider
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.util.IncorrectOperationException

fun createFileFromTemplateWithProperties(
  name: String,
  template: FileTemplate,
  dir: PsiDirectory,
  defaultTemplateProperty: String?,
  templateValues: Map<String, String>,
  logger: Logger,
  openFile: Boolean = true): PsiFile? {
  // For a name such as "sub/nb", MkDirs yields directory "sub" under dir and the new name "nb".
  val mkdirs = CreateFileAction.MkDirs(name, dir)
  val newName = mkdirs.newName
  val directory = mkdirs.directory
  val project = directory.project
  try {
    val props = FileTemplateManager.getInstance(directory.project).defaultProperties
    // A templateValues entry replaces any default property with the same key.
    templateValues.forEach {
      props[it.key] = it.value
    }
    val newElement = FileTemplateUtil.createFromTemplate(template, newName, props, directory)
    val newPsiFile = newElement.containingFile
    // The smart pointer lets the file be retrieved again after it has been opened in the editor.
    val elementPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer<PsiFile>(newPsiFile)
    val virtualFile = newPsiFile.virtualFile
    // Attaching JupyterFileEditorProvider under FileEditorProvider.KEY makes this file open with
    // the Jupyter editor.
    virtualFile.putUserData(FileEditorProvider.KEY, JupyterFileEditorProvider())
    if (virtualFile != null) {
      if (openFile &&  virtualFile !is JupyterRemoteVirtualFile) {
        FileEditorManager.getInstance(project).openFile(virtualFile, true)
      }
      // When a property key is given, the template's name is stored under it in the project
      // properties.
      defaultTemplateProperty?.let {
        PropertiesComponent.getInstance(project).setValue(it, template.name)
      }
      // Remote files are created and configured, but the caller gets null.
      return if (virtualFile is JupyterRemoteVirtualFile) {
        null
      }
      else {
        elementPointer.element
      }
    }
  }
  catch (e: IncorrectOperationException) {
    throw e
  }
  catch (e: Exception) {
    logger.error(e)
  }
  return null
}
