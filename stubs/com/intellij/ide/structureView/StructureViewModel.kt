// Stand-in for the host IDE's model of a structure view, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.openapi.Disposable

interface StructureViewModel : Disposable {
  fun getRoot(): StructureViewTreeElement
  fun getSorters(): Array<Sorter> = emptyArray()
  fun getFilters(): Array<Filter> = emptyArray()
  fun addModelListener(listener: ModelListener)
  fun removeModelListener(listener: ModelListener)
  override fun dispose() = Unit

  /** Told when the model's elements changed. */
  fun interface ModelListener {
    fun onModelChanged()
  }

  interface ElementInfoProvider {
    fun isAlwaysShowsPlus(element: StructureViewTreeElement?): Boolean
    fun isAlwaysLeaf(element: StructureViewTreeElement?): Boolean
  }
}
