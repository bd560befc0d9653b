package com.intellij.jupyter.core.editor.ui

import com.intellij.openapi.diagnostic.logger

/**
 * File-level logger keyed to JupyterFileDropHandler, so its messages are categorized under that
 * class.
 */
private val LOG = logger<JupyterFileDropHandler>()
