/*
 * Marks notebook actions for logging; by default each counts as not selection-related.
 */
package com.intellij.jupyter.core.fus

interface LoggableNotebookAction {
  fun isNotSelectionRelatedAction(): Boolean {
    return true
  }
}
