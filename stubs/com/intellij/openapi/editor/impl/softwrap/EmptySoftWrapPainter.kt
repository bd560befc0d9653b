// Stand-in for the host IDE's soft wrap painter that paints nothing, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.impl.softwrap

class EmptySoftWrapPainter private constructor() : SoftWrapPainter {
  companion object {
    @JvmField val INSTANCE: EmptySoftWrapPainter = EmptySoftWrapPainter()
  }
}
