// Stand-in for the host IDE's soft wrap model; the stand-in editor does not wrap lines.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.impl.softwrap.SoftWrapPainter

class SoftWrapModel {
  var painter: SoftWrapPainter? = null
    private set

  fun setSoftWrapPainter(painter: SoftWrapPainter) {
    this.painter = painter
  }
}
