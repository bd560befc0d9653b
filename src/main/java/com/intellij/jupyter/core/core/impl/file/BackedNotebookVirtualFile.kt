package com.intellij.jupyter.core.core.impl.file

import com.intellij.jupyter.core.core.impl.file.singleFile.SingleFileBackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile

/**
 * A notebook file together with its loaded [JupyterNotebook] model. Its user data is the file's.
 */
interface BackedNotebookVirtualFile : UserDataHolder {
  val file: VirtualFile

  /**
   * User data lives on the wrapped file, so every wrapper of the same file shares it.
   */
  override fun <T> getUserData(key: Key<T>): T? = file.getUserData(key)

  override fun <T> putUserData(key: Key<T>, value: T?) = file.putUserData(key, value)

  /**
   * Null while the model is not loaded.
   */
  val notebookOrNull: JupyterNotebook?

  val notebook: JupyterNotebook
    get() = notebookOrNull ?: error("Notebook model of ${file.path} is not loaded")

  /**
   * The file the notebook was opened from.
   */
  val originFile: VirtualFile

  /**
   * Lives as long as the loaded model; null while it is not loaded.
   */
  fun getFileDisposable(): Disposable?

  /**
   * Writes pending model changes to the file's storage.
   */
  fun flush()

  /**
   * Keeps the model loaded at least until [disposable] is disposed.
   */
  fun registryDispose(disposable: Disposable)

  companion object {
    fun isBacked(file: VirtualFile?): Boolean = SingleFileBackedNotebookVirtualFile.isBacked(file)

    // Each call creates a new wrapper around the same file.
    fun takeIfBacked(file: VirtualFile): BackedNotebookVirtualFile? =
      if (isBacked(file)) SingleFileBackedNotebookVirtualFile(file) else null

    // Throws IllegalStateException for a file that is not a notebook.
    fun takeBackend(file: VirtualFile): BackedNotebookVirtualFile =
      takeIfBacked(file) ?: error("${file.path} is not a notebook file")

    /**
     * Loads the model unless it is loaded and keeps it at least until [disposable] is disposed; null
     * for a file that is not a notebook.
     */
    fun getOrLoadForDisposable(file: VirtualFile, disposable: Disposable): BackedNotebookVirtualFile? =
      if (isBacked(file)) SingleFileBackedNotebookVirtualFile.create(file, null, disposable) else null
  }
}
