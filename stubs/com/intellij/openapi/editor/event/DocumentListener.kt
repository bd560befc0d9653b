// Stand-in for the host IDE's document events, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence) {
  val oldLength: Int get() = oldFragment.length
  val newLength: Int get() = newFragment.length
  val isWholeTextReplaced: Boolean get() = offset == 0 && oldLength > 0 && document.textLength == newLength
}

interface DocumentListener : java.util.EventListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}
