/*
 * Frontend run-cell action that pairs NotebookRunCellActionBase with a
 * NotebookRunCellActionHandler.
 */
package com.intellij.jupyter.core.core.impl.actions.run

class NotebookRunCellAction : NotebookRunCellActionBase(NotebookRunCellActionHandler())
