// Stand-in for the notebook platform's Jupyter file-type helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.jupyter.core.jupyter

import com.intellij.openapi.fileTypes.FileType

/** Whether files of this type are Jupyter notebooks. */
fun FileType.isJupyterLanguage(): Boolean = this == JupyterFileType
