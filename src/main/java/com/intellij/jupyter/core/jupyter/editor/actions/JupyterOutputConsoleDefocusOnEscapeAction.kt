package com.intellij.jupyter.core.jupyter.editor.actions

import com.intellij.jupyter.core.jupyter.editor.outputs.console.JupyterOutputConsoleView
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.SwingUtilities

/** Escape in an output console gives the focus back to the notebook editor that shows the output. */
internal class JupyterOutputConsoleDefocusOnEscapeAction(private val consoleEditor: EditorImpl) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val console = SwingUtilities.getAncestorOfClass(JupyterOutputConsoleView::class.java, consoleEditor.component) as? JupyterOutputConsoleView<*>
    // Prefer the notebook editor that shows this output; outside a console view, or when it has no
    // notebook editor, the console's parent takes the focus. With no parent, Escape does nothing.
    val target = console?.notebookEditorImpl?.contentComponent ?: consoleEditor.component.parent ?: return
    target.requestFocusInWindow()
  }
}
