/*
 * On each color scheme change, reads the notebook editor's own background color, turns it into an
 * HTML color string and sends it to that editor's web outputs. The message also carries whether
 * the IDE theme is dark and whether the new UI is on, so the front end can restyle itself.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs

import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.JupyterThemeChangedListener
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.messages.BackToFrontUpdateUIThemeMessage
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.NewUiValue

class WebOutputsThemeChangedListener : JupyterThemeChangedListener {
  override suspend fun colorSchemeChanged(editor: Editor, session: JupyterNotebookSession?, newColorScheme: EditorColorsScheme?) {
    // The color comes from the notebook appearance of the editor, not from the passed scheme.
    val backgroundColor = ColorUtil.toHtmlColor(NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor.get())
    logger<WebOutputsThemeChangedListener>().info("Jupyter Web Theme changed ")

    // The dark flag is the negation of JBColor.isBright(), and both flags travel as the strings
    // "true" or "false".
    BackToFrontUpdateUIThemeMessage.sendEvent(
      editor,
      backgroundColor,
      (!JBColor.isBright()).toString(),
      NewUiValue.isEnabled().toString()
    )
  }
}
