// Stand-in for the host IDE's drop manager: asks the drop handlers, else opens the files in editor tabs.
package com.intellij.openapi.editor

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

@Service(Service.Level.PROJECT)
class FileDropManager(private val project: Project) {
  /** Offers the drop to each `fileDropHandler` in turn (not on a view-only editor); with no taker the files are opened. */
  suspend fun drop(files: Collection<File>, editor: Editor?) {
    val event = FileDropEvent(project, files, editor)
    if (editor?.isViewer == true || FileDropHandler.EP_NAME.extensionList.none { it.handleDrop(event) }) openFilesInTab(editor, files)
  }

  fun openFilesInTab(editor: Editor?, files: Collection<File>) {
    for (file in files) {
      LocalFileSystem.getInstance().findFileByIoFile(file)?.let { FileEditorManager.getInstance(project).openFile(it, true) }
    }
  }
}
