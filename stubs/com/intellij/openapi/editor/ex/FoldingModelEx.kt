// Stand-in for the host IDE's extended folding model, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.FoldingGroup
import com.intellij.openapi.editor.FoldingModel

interface FoldingModelEx : FoldingModel {
  fun createFoldRegion(startOffset: Int, endOffset: Int, placeholder: String, group: FoldingGroup?, neverExpands: Boolean): FoldRegion?
  fun addListener(listener: FoldingListener, parentDisposable: Disposable)
}
