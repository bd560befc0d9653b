package com.intellij.jupyter.core.jupyter.editor.outputs

/** Image formats that an output shows as a picture. */
enum class JupyterOutputImageFormats { PNG, JPEG, BMP }
