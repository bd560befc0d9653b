package com.intellij.jupyter.core.editor.settings

/** How the execution time is shown below a cell: exact, compact or not at all. */
enum class JupyterShowExecutionTimeMode { EXACT, COMPACT, HIDDEN }
