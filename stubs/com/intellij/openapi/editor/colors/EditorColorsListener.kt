// Stand-in for the host IDE's colour scheme change listener, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.colors

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}
