// Stand-in for the host IDE's editor identifiers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl

import java.util.concurrent.atomic.AtomicInteger

data class EditorId(val id: Int) {
  companion object {
    private val next = AtomicInteger()
    fun create(): EditorId = EditorId(next.incrementAndGet())
  }
}
