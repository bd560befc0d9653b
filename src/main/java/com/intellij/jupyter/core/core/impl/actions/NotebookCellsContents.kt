package com.intellij.jupyter.core.core.impl.actions

/**
 * The text form of cells to insert: [rawText] holds complete cells, each starting with its marker line.
 */
data class NotebookCellsContents(val rawText: String)
