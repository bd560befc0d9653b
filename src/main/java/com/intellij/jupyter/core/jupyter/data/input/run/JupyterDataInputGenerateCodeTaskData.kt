package com.intellij.jupyter.core.jupyter.data.input.run

import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputCellMetadata

/** What a data input cell task generates its code from. */
data class JupyterDataInputGenerateCodeTaskData(val metadata: JupyterDataInputCellMetadata)
