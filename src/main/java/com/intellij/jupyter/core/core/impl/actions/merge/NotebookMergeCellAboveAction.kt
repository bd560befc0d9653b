package com.intellij.jupyter.core.core.impl.actions.merge

import com.intellij.jupyter.core.jupyter.actions.ActionDestination

/** Merges the selected cell with the cell above. */
internal class NotebookMergeCellAboveAction : NotebookMergeCellAboveOrBelowAction(ActionDestination.UP)
