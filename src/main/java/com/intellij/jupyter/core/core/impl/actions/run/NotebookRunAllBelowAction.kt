/*
 * Run-all-below editor action, wired to its forwarding handler.
 */
package com.intellij.jupyter.core.core.impl.actions.run

@Suppress("DEPRECATION")
class NotebookRunAllBelowAction : NotebookRunAllBelowActionBase(NotebookRunAllBelowActionHandler())
