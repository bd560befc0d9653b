package com.intellij.jupyter.core.core.impl.actions.run

/**
 * Runs the cell and then inserts a new code cell below.
 */
open class NotebookRunCellInsertBelowAction : NotebookRunCellInsertBelowActionBase(NotebookRunCellInsertBelowActionHandler())
