// Stand-in for the host IDE's locations inside a file editor, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

interface FileEditorLocation : Comparable<FileEditorLocation> {
  val editor: FileEditor
}
