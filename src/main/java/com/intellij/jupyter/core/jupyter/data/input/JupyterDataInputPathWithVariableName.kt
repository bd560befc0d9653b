package com.intellij.jupyter.core.jupyter.data.input

import java.nio.file.Path

/** A table file to read and the variable that gets it. */
data class JupyterDataInputPathWithVariableName(val filePath: Path, val variableName: String)
