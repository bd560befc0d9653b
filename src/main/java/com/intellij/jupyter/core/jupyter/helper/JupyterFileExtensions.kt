/*
 * Extensions on VirtualFile that move between an original notebook file and its backed wrapper,
 * find the editors showing it, load its notebook content, and compute a project-relative path.
 * Calls built on `takeIfBacked` act only when the file is itself the wrapper. The `JupyterHelper`
 * lookups take the original file.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import java.nio.file.Path

/**
 * Only a backed file yields a notebook, and only one already loaded; nothing is read from disk.
 */
val VirtualFile.jupyterNotebookOrNull: JupyterNotebook?
    get() = BackedNotebookVirtualFile.takeIfBacked(this)?.notebookOrNull

val VirtualFile.backedNotebookVirtualFile: BackedNotebookVirtualFile?
    get() = JupyterHelper.getJupyterVirtualFileByOriginalVirtualFile(this)

/**
 * Returns the file unchanged when it is not backed, so it can be called on either kind.
 */
fun VirtualFile.getOriginalVirtualFile(): VirtualFile {
    return BackedNotebookVirtualFile.takeIfBacked(this)?.originFile ?: this
}

fun VirtualFile.getAnyJupyterEditor(): Editor? {
    return JupyterHelper.getAnyJupyterEditorByOriginalVirtualFile(this)
}

fun VirtualFile.getAllJupyterEditors(): Set<Editor>? {
    return JupyterHelper.getAllJupyterEditorsByOriginalVirtualFile(this)
}

/**
 * Prefers the already loaded notebook; otherwise reads the file.
 */
fun VirtualFile.getOrReadJupyterNotebook(): JupyterNotebook {
    return BackedNotebookVirtualFile.takeIfBacked(this)?.notebookOrNull ?: JupyterFileUtils.readNotebook(this)
}

/**
 * The JSON comes from the loaded notebook when there is one, otherwise from a fresh read, and is
 * pretty-printed.
 */
fun VirtualFile.getOrReadJsonText(): String {
    return getOrReadJupyterNotebook().json.toPrettyString()
}

/**
 * If no project directory can be guessed, this returns the file's own path. If the file is not
 * under the root, getRelativePath gives null.
 */
fun VirtualFile.getRelativePathFromProjectRoot(project: Project): Path? {
    val root = project.guessProjectDir() ?: return toNioPathOrNull()
    return VfsUtilCore.getRelativePath(this, root)?.toNioPathOrNull()
}
