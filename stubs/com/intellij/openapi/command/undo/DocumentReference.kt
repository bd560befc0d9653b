// Stand-in for the host IDE's reference to a document in the undo history, so that the plug-in runs outside the IDE.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document

interface DocumentReference {
  val document: Document?
}
