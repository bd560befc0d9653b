// Stand-in for the notebook platform's output console set-up, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.r.inlays.components

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key

/** The notebook editor that an output console belongs to, and the console's border width. */
val OUTPUT_CONSOLE_HOST: Key<Pair<Editor, Int>> = Key.create("OUTPUT_CONSOLE_HOST")

/** Ties [consoleEditor] to this notebook editor, as a console shown inside one of its cells. */
fun Editor.initOutputTextConsole(consoleEditor: EditorImpl, inlayBorder: Int) {
  consoleEditor.putUserData(OUTPUT_CONSOLE_HOST, this to inlayBorder)
}
