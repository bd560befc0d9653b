// Stand-in for the host IDE's file editors that embed text editors, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor

interface FileEditorWithTextEditors : FileEditor {
  fun getEmbeddedEditors(): List<Editor>
}
