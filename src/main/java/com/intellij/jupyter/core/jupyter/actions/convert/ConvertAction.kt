/*
 * Base for actions that convert a file into a file of another language. Subclasses supply the two
 * languages, the files taken from the event, when the action applies and the conversion itself. On
 * update the action takes its icon from the target file type and is shown only where isSupported
 * allows. On invocation it asks for an output location with a save dialog, runs doConversion from
 * the first source file into the chosen file, then opens the result.
 */
package com.intellij.jupyter.core.jupyter.actions.convert

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ConvertAction : AnAction(), DumbAware {
  abstract val sourceLanguage: Language
  abstract val targetLanguage: Language

  final override fun update(e: AnActionEvent) {
    // If the target language has no associated file type, the icon is set to null.
    e.presentation.icon = targetLanguage.associatedFileType?.icon
    e.presentation.isEnabledAndVisible = isSupported(e)
  }

  protected abstract fun getFile(e: AnActionEvent): List<VirtualFile>?

  protected abstract fun isSupported(e: AnActionEvent): Boolean

  protected abstract suspend fun doConversion(
                                              project: Project,
                                              source: VirtualFile,
                                              output: VirtualFile,
  )

  final override fun actionPerformed(e: AnActionEvent) {
    val sourceFiles = getFile(e) ?: return
    val project = e.project ?: return

    val targetExtension = targetLanguage.associatedFileType?.defaultExtension ?: return
    // The dialog title comes from the action's template text, and the target extension is the one
    // the dialog saves with.
    val targetDescriptor = FileSaverDescriptor(templateText.toString(), "", targetExtension).apply {
      isForcedToUseIdeaFileChooser = true
    }
    val targetFileDialog = FileChooserFactory.getInstance().createSaveFileDialog(targetDescriptor, project)
    e.coroutineScope.launch(Dispatchers.EDT) {
      // Only the first file is converted; an empty list ends the coroutine after the dialog was
      // already built.
      val sourceFile = sourceFiles.firstOrNull() ?: return@launch
      // A cancelled dialog yields null and stops before any conversion; for a source named
      // analysis.py and extension ipynb the suggested name is analysis.ipynb.
      val output = withContext(Dispatchers.EDT) {
        val outputWrapper = targetFileDialog.save(sourceFile, "${sourceFile.nameWithoutExtension}.${targetExtension}")
        outputWrapper?.file
      } ?: return@launch

      // The editor opens only after doConversion returns, so an exception from the conversion
      // skips opening the output.
      doConversion(project, sourceFile, output)
      FileEditorManager.getInstance(project).openFile(output, true)
    }
  }

  /**
   * update runs on a background thread, so isSupported implementations must work off the EDT.
   */
  final override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
