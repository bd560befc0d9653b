/*
 * Links Jupyter console notebook files to the notebooks they were opened for by storing user data
 * on the files. It also recognises console files and editors by file name prefix. getOriginal
 * resolves a console back to its notebook only after setOriginalFile has stored the link;
 * otherwise it falls back to the given file or its backend.
 */
package com.intellij.jupyter.core.console

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

object JupyterConsoleUtil {
  const val JUPYTER_CONSOLE_FILE_NAME_PREFIX = "PycharmJupyterConsole"

  /**
   * Written on the console's file by setOriginalFile and read by both getOriginal overloads;
   * storing null removes the link.
   */
  private val ORIGINAL_VIRTUAL_FILE = Key.create<BackedNotebookVirtualFile>("ORIGINAL_VIRTUAL_FILE_FOR_CONSOLE")
  private val CONSOLE_VIRTUAL_FILE = Key.create<BackedNotebookVirtualFile>("CONSOLE_VIRTUAL_FILE_FOR_ORIGINAL")

  /**
   * When no original is stored on this file, the result comes from takeBackend instead.
   */
  fun getOriginal(virtualFile: VirtualFile): BackedNotebookVirtualFile =
    getOriginalByConsoleVirtualFile(virtualFile) ?: BackedNotebookVirtualFile.takeBackend(virtualFile)

  /**
   * Reads the link from the wrapped file, so it resolves only if setOriginalFile was given that
   * same underlying file; otherwise the notebook counts as its own original.
   */
  fun getOriginal(notebookVirtualFile: BackedNotebookVirtualFile): BackedNotebookVirtualFile =
    getOriginalByConsoleVirtualFile(notebookVirtualFile) ?: notebookVirtualFile

  private fun getOriginalByConsoleVirtualFile(notebookVirtualFile: BackedNotebookVirtualFile): BackedNotebookVirtualFile? =
    notebookVirtualFile.file.getUserData(ORIGINAL_VIRTUAL_FILE)

  private fun getOriginalByConsoleVirtualFile(virtualFile: VirtualFile): BackedNotebookVirtualFile? =
    virtualFile.getUserData(ORIGINAL_VIRTUAL_FILE)

  fun isJupyterConsoleView(editor: Editor): Boolean {
    // An editor whose document has no backing file is never treated as a console.
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return false
    return isJupyterConsoleFile(file) && editor.notebookFileOrNull != null
  }

  /**
   * Accepts either the fixed prefix or the localized console tab title, formatted with an empty
   * argument, as the start of the name.
   */
  fun isJupyterConsoleFile(virtualFile: VirtualFile): Boolean =
    virtualFile.name.startsWith(JUPYTER_CONSOLE_FILE_NAME_PREFIX) ||
    virtualFile.name.startsWith(JupyterBundle.message("tab.title.JupyterConsole", ""))

  fun setOriginalFile(consoleNotebookFile: VirtualFile, originalFile: BackedNotebookVirtualFile?) {
    consoleNotebookFile.putUserData(ORIGINAL_VIRTUAL_FILE, originalFile)
  }

  fun setConsoleFile(originalFile: BackedNotebookVirtualFile, consoleNotebookFile: BackedNotebookVirtualFile?) {
    originalFile.putUserData(CONSOLE_VIRTUAL_FILE, consoleNotebookFile)
  }
}
