package com.intellij.jupyter.core.core.impl.actions.run

/**
 * Runs the cell and moves to the cell below, inserting a new code cell if there is none.
 */
class NotebookRunCellSelectBelowAction : NotebookRunCellSelectBelowActionBase(NotebookRunCellSelectBelowActionHandler())
