/*
 * Holds one dispatcher for output and execution-count changes and one for cell run start and stop;
 * the notebook's event functions call each dispatcher's multicaster.
 */
package com.intellij.jupyter.core.jupyter.nbformat

import com.intellij.jupyter.core.jupyter.actions.CellExecutionListener
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputListener
import com.intellij.util.EventDispatcher

/**
 * The listeners of one [JupyterNotebook]: told through each dispatcher's multicaster.
 */
class JupyterNotebookListeners {
  val outputListeners: EventDispatcher<JupyterOutputListener> = EventDispatcher.create(JupyterOutputListener::class.java)

  val cellExecutionListeners: EventDispatcher<CellExecutionListener> = EventDispatcher.create(CellExecutionListener::class.java)
}
