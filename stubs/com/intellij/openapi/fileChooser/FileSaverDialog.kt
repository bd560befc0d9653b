// Stand-in for the host IDE's save dialog, so that the plug-in runs outside the IDE: the next queued answer is the path saved to.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogAnswers
import com.intellij.openapi.vfs.VirtualFileWrapper
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class FileSaverDialog(private val descriptor: FileSaverDescriptor, private val project: Project?) {
  /** The file at the answer's path (relative to [baseDir], else the project folder), [filename] when the answer is "ok"; null when cancelled. */
  fun save(baseDir: VirtualFile?, filename: String?): VirtualFileWrapper? {
    DialogAnswers.shown("[save file] ${descriptor.title}")
    val answer = DialogAnswers.poll()?.takeUnless { DialogAnswers.isCancel(it) } ?: return null
    val name = if (DialogAnswers.isPlainAccept(answer)) filename ?: return null else answer
    val base = (baseDir?.takeIf { it.isDirectory } ?: baseDir?.parent)?.toNioPath() ?: project?.basePath?.let { Path.of(it) }
    return VirtualFileWrapper((base?.resolve(name) ?: Path.of(name)).toAbsolutePath().normalize())
  }
}
