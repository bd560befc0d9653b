// Stand-in for the host IDE's handler of edits in read-only fragments, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.actionSystem

fun interface ReadonlyFragmentModificationHandler {
  fun handle(e: Exception)
}
