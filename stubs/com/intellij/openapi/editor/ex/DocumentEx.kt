// Stand-in for the host IDE's extended document interface (guarded blocks), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.RangeMarker

interface DocumentEx {
  val guardedBlocks: List<RangeMarker>
}
