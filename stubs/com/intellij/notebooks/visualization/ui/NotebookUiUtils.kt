// Stand-in for the notebook platform's UI helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import java.awt.Rectangle

object NotebookUiUtils {
  /** Whether [b] lies (at least partly) in [a], counting a zero-height [b] on [a]'s edge or inside it. */
  @JvmStatic
  fun intersectsEvenIfEmpty(a: Rectangle, b: Rectangle): Boolean =
    a.x <= b.x + b.width && b.x <= a.x + a.width && a.y <= b.y + b.height && b.y <= a.y + a.height
}
