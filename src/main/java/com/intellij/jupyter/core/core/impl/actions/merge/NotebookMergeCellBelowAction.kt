package com.intellij.jupyter.core.core.impl.actions.merge

import com.intellij.jupyter.core.jupyter.actions.ActionDestination

/** Merges the selected cell with the cell below. */
internal class NotebookMergeCellBelowAction : NotebookMergeCellAboveOrBelowAction(ActionDestination.DOWN)
