// Stand-in for the host IDE's structure view, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface StructureView : Disposable {
  fun getComponent(): JComponent
  fun getTreeModel(): StructureViewModel
  fun select(element: Any?, requestFocus: Boolean)
}
