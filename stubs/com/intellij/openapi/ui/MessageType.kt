// Stand-in for the host IDE's message kinds of balloons, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

class MessageType private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val WARNING: MessageType = MessageType("WARNING")
    @JvmField val ERROR: MessageType = MessageType("ERROR")
  }
}
