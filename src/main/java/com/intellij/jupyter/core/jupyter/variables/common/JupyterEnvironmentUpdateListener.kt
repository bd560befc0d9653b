/*
 * Declares a message-bus listener for notebook runtime-environment events: code publishes through
 * TOPIC, and subscribers implement the callbacks, each of which names the notebook by its backed
 * virtual file.
 */
package com.intellij.jupyter.core.jupyter.variables.common

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.util.messages.Topic
import com.intellij.xdebugger.frame.XValue

interface JupyterEnvironmentUpdateListener {
  /**
   * This is the only callback without a default body, and values may arrive as null.
   */
  fun onRuntimeEnvironmentUpdate(backedNotebookVirtualFile: BackedNotebookVirtualFile, values: List<XValue>?)
  fun onInit(backedNotebookVirtualFile: BackedNotebookVirtualFile) {}
  fun onDebugStart(backedNotebookVirtualFile: BackedNotebookVirtualFile) {}
  fun onDebugEnd(backedNotebookVirtualFile: BackedNotebookVirtualFile) {}
  fun onSessionDeleted(backedNotebookVirtualFile: BackedNotebookVirtualFile) {}

  companion object {
    /**
     * The topic is named by this interface's fully qualified class name.
     */
    val TOPIC: Topic<JupyterEnvironmentUpdateListener> = Topic.create(JupyterEnvironmentUpdateListener::class.java.name, JupyterEnvironmentUpdateListener::class.java)
  }
}
