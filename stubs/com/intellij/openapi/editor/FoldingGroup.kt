// Stand-in for the host IDE's groups of fold regions that fold together, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

class FoldingGroup private constructor(val debugName: String) {
  override fun toString(): String = debugName
}
