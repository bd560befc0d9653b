// Stand-in for the notebook platform's Jupyter file type and cell kinds, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter

import com.intellij.openapi.fileTypes.FileType

object JupyterFileType : FileType {
  override val name: String = "Jupyter"
  override val description: String = "Jupyter notebook"
  override val defaultExtension: String = "ipynb"
}

enum class CellType { CODE, MARKDOWN, RAW }
