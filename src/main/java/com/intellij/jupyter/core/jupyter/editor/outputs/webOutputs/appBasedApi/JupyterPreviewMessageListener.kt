package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi

import com.intellij.jupyter.core.jupyter.messages.processors.JupyterBoundsChangeListener

/** Receives the output bounds that the web view reports. */
fun interface JupyterPreviewMessageListener : JupyterBoundsChangeListener
