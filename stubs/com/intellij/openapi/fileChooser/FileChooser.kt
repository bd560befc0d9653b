// Stand-in for the host IDE's file chooser dialog, so that the plug-in runs outside the IDE: the next queued answer is the path picked.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object FileChooser {
  /** The file at the next answer's path (relative to the project folder), when the descriptor lets it be picked. */
  @JvmStatic
  fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
    // toSelect is ignored here, while the host preselects that file in the dialog.
    DialogAnswers.shown("[choose file] ${descriptor.title}")
    val answer = DialogAnswers.poll()?.takeUnless { DialogAnswers.isCancel(it) } ?: return null
    val base = project?.basePath?.let { Path.of(it) }
    val path = base?.resolve(answer) ?: Path.of(answer)
    val file = LocalFileSystem.getInstance().findFileByNioFile(path.toAbsolutePath().normalize()) ?: return null
    return file.takeIf { descriptor.isFileSelectable(it) }
  }
}
