package com.intellij.jupyter.core.core.impl.actions.select

import com.intellij.jupyter.core.jupyter.actions.ActionDestination

/** Moves the cell selection to the cell above. */
class NotebookSelectCellAboveAction : NotebookSelectCellBelowOrAboveAction(ActionDestination.UP)
