// Stand-in for the host IDE's maker of document references, so that the plug-in runs outside the IDE.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document

class DocumentReferenceManager {
  private class Reference(override val document: Document) : DocumentReference

  /**
   * Makes a new reference on each call; the IDE reuses one per document.
   */
  fun create(document: Document): DocumentReference = Reference(document)

  companion object {
    private val instance = DocumentReferenceManager()

    @JvmStatic
    fun getInstance(): DocumentReferenceManager = instance
  }
}
