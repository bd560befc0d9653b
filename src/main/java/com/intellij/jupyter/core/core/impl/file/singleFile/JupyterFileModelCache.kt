package com.intellij.jupyter.core.core.impl.file.singleFile

import com.intellij.jupyter.core.jupyter.helper.JupyterFileUtils
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

/**
 * Holds the notebook model of each open notebook file while any disposable registered for it lives.
 */
object JupyterFileModelCache {
  /**
   * Reloading replaces the model but keeps the entry, its users and its disposable.
   */
  private class Entry(var notebook: JupyterNotebook, val disposable: Disposable) {
    val users: MutableSet<Disposable> = mutableSetOf()
  }

  /**
   * Guarded by this object's lock.
   */
  private val entries = mutableMapOf<VirtualFile, Entry>()

  @Synchronized
  fun getForFile(file: VirtualFile): JupyterNotebook? = entries[file]?.notebook

  /**
   * Disposed when the model is dropped from the cache.
   */
  @Synchronized
  fun getDisposable(file: SingleFileBackedNotebookVirtualFile): Disposable? = entries[file.file]?.disposable

  /**
   * Caches [forceNotebook], or the notebook read from the file when it is null. A newly cached
   * model follows the file's document from then on.
   */
  fun loadNotebook(file: SingleFileBackedNotebookVirtualFile, forceNotebook: JupyterNotebook?) {
    // The file is read outside the lock.
    val notebook = forceNotebook ?: JupyterFileUtils.readNotebook(file.file)
    val created = synchronized(this) {
      val existing = entries[file.file]
      existing?.notebook = notebook
      // When an entry already exists, the sync is not installed a second time; it reads the
      // replaced model through getForFile.
      if (existing != null) null
      else Entry(notebook, Disposer.newDisposable("Jupyter notebook model of ${file.file.path}")).also { entries[file.file] = it }
    } ?: return
    FileDocumentManager.getInstance().getDocument(file.file)?.let { document ->
      JupyterNotebookDocumentSync.install(document, created.disposable) { getForFile(file.file) }
    }
  }

  /**
   * Keeps the model until [disposable] and all others registered for the file are disposed.
   */
  fun registryForDisposable(file: SingleFileBackedNotebookVirtualFile, disposable: Disposable) {
    synchronized(this) {
      val entry = entries[file.file] ?: return
      // A disposable that is already registered is not registered with Disposer again.
      if (!entry.users.add(disposable)) return
    }
    Disposer.register(disposable, Disposable { release(file.file, disposable) })
  }

  private fun release(file: VirtualFile, user: Disposable) {
    val dropped = synchronized(this) {
      val entry = entries[file] ?: return
      entry.users.remove(user)
      // The entry stays while other users remain.
      if (entry.users.isNotEmpty()) return
      entries.remove(file)
    }
    // Disposed outside the lock; this also removes the document sync.
    dropped?.let { Disposer.dispose(it.disposable) }
  }
}
