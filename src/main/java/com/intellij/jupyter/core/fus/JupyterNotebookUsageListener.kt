/*
 * Declares an application message-bus topic on which listeners receive the metrics computed when
 * notebook usage is collected.
 */
package com.intellij.jupyter.core.fus

import com.intellij.util.messages.Topic

interface JupyterNotebookUsageListener {
  fun onMetricsCollected(stats: JupyterNotebookUsageMetrics)

  companion object {
    val TOPIC: Topic<JupyterNotebookUsageListener> = Topic.create(
      "Jupyter Notebook Usage Listener",
      JupyterNotebookUsageListener::class.java
    )
  }
}
