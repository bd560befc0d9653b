// Stand-in for the host IDE's editor folding model, so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

interface FoldingModel {
  val allFoldRegions: Array<FoldRegion>

  fun addFoldRegion(startOffset: Int, endOffset: Int, placeholderText: String): FoldRegion?
  fun removeFoldRegion(region: FoldRegion)
  fun getCollapsedRegionAtOffset(offset: Int): FoldRegion?
  fun runBatchFoldingOperation(operation: Runnable)
  fun runBatchFoldingOperation(operation: Runnable, moveCaretFromCollapsedRegion: Boolean)
  fun runBatchFoldingOperation(operation: Runnable, allowCaretPositionChange: Boolean, moveCaretFromCollapsedRegion: Boolean)
}
