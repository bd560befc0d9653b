/*
 * Wraps one Jupyter VirtualFile as a backed notebook file. The wrapper holds no state of its own,
 * since the notebook model and disposable registration live in JupyterFileModelCache, keyed by
 * this wrapper or its file. Because it is a value class, two wrappers around the same file compare
 * equal. The create function fills the cache first and then registers the disposable.
 */
package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.jupyter.core.jupyter.JupyterFileType
import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile

@JvmInline
value class SingleFileBackedNotebookVirtualFile(override val file: VirtualFile) : BackedNotebookVirtualFile {
  /**
   * Looked up in the cache on every access, so this is null until a model has been loaded.
   */
  override val notebookOrNull: JupyterNotebook? get() = JupyterFileModelCache.getForFile(file)
  override val originFile: VirtualFile get() = file

  override fun getFileDisposable(): Disposable? = JupyterFileModelCache.getDisposable(this)

  override fun flush() {

  }

  override fun registryDispose(disposable: Disposable) {
    JupyterFileModelCache.registryForDisposable(this, disposable)
  }

  override fun toString(): String {
    return file.path
  }


  companion object {
    fun create(
      virtualFile: VirtualFile,
      forceNotebook: JupyterNotebook?,
      disposable: Disposable
    ): SingleFileBackedNotebookVirtualFile {
      val backedNotebookVirtualFile = SingleFileBackedNotebookVirtualFile(virtualFile)
      val existsNotebook = backedNotebookVirtualFile.notebookOrNull
      // With a cached model and a null forceNotebook, the cached model is kept. A non-null
      // forceNotebook is always passed to loadNotebook, even when a model is already cached.
      if (existsNotebook == null || forceNotebook != null) {
        JupyterFileModelCache.loadNotebook(backedNotebookVirtualFile, forceNotebook)
      }
      // The disposable is registered on every call, including when the cache was already filled.
      backedNotebookVirtualFile.registryDispose(disposable)
      return backedNotebookVirtualFile
    }

    /**
     * A null file gives false, because a null fileType is not a JupyterFileType.
     */
    fun isBacked(file: VirtualFile?) = file?.fileType is JupyterFileType
  }
}
