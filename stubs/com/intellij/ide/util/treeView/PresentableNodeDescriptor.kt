// Stand-in for the host IDE's presentable tree node, so that the plug-in runs outside the IDE.
package com.intellij.ide.util.treeView

import com.intellij.ide.projectView.PresentationData
import com.intellij.ui.SimpleTextAttributes

abstract class PresentableNodeDescriptor {
  private var myPresentation: PresentationData = PresentationData()

  /** The presentation as of the last [update]. */
  fun getPresentation(): PresentationData = myPresentation

  protected abstract fun update(presentation: PresentationData)

  /** Rebuilds the presentation; true when its text changed. */
  open fun update(): Boolean {
    val old = myPresentation.getText()
    myPresentation = PresentationData().also { update(it) }
    return old != myPresentation.getText()
  }

  class ColoredFragment(val text: String, val attributes: SimpleTextAttributes)
}
