// Stand-in for the host IDE's UI DSL horizontal alignment, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

sealed class AlignX {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
}
