package com.intellij.jupyter.core.jupyter.nbformat

import java.util.EventListener

/**
 * Common type of the listeners to changes of a [JupyterNotebook].
 */
interface JupyterEventListener : EventListener
