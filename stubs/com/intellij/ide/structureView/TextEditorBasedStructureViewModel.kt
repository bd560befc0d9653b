// Stand-in for the host IDE's structure view model of a file in an editor, so that the plug-in runs outside the IDE.
package com.intellij.ide.structureView

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

abstract class TextEditorBasedStructureViewModel(private val myEditor: Editor?, private val psiFile: PsiFile?) : StructureViewModel {
  private val listeners = CopyOnWriteArrayList<StructureViewModel.ModelListener>()

  open fun getEditor(): Editor? = myEditor

  fun getPsiFile(): PsiFile? = psiFile

  override fun addModelListener(listener: StructureViewModel.ModelListener) { listeners += listener }

  override fun removeModelListener(listener: StructureViewModel.ModelListener) { listeners -= listener }

  /** Tells the listeners (the structure views) that the elements changed. */
  open fun fireModelUpdate() = listeners.forEach { it.onModelChanged() }
}
