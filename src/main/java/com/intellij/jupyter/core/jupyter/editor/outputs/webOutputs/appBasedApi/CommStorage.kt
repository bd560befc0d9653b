/*
 * Keeps a concurrent set of comm ids, one storage per notebook file, held as the file's user data.
 * Null ids are ignored on both add and remove, and adding an id twice has no extra effect.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

/** The comm ids (widget models) open between the kernel and the web view of one notebook. */
class CommStorage {
  private val commIds = ConcurrentHashMap.newKeySet<String>()

  fun addCommId(commId: String?) {
    commId?.let { commIds.add(it) }
  }

  fun removeCommId(commId: String?) {
    commId?.let { commIds.remove(it) }
  }

  fun contains(commId: String): Boolean = commId in commIds

  companion object {
    private val KEY = Key.create<CommStorage>("JupyterCommStorage")

    /**
     * Locking on the file stops two first calls from each making a storage, which would leave one
     * of them unused.
     */
    fun getOrInit(notebookFile: BackedNotebookVirtualFile): CommStorage = synchronized(notebookFile.file) {
      notebookFile.file.getUserData(KEY) ?: CommStorage().also { notebookFile.file.putUserData(KEY, it) }
    }
  }
}
