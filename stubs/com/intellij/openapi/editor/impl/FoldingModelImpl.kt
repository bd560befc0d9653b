// Stand-in for the host IDE's folding model implementation: regions follow document edits, batches notify listeners.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.FoldingGroup
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.ex.FoldingListener
import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps fold regions in a list that document edits shift or drop, and tells listeners of each
 * change; a change made outside runBatchFoldingOperation notifies onFoldProcessingEnd at once
 * here, whereas IntelliJ reports an error when fold regions are added or removed outside a batch
 * operation.
 */
class FoldingModelImpl(private val editor: Editor) : FoldingModelEx {
  private val regions = CopyOnWriteArrayList<FoldRegion>()
  private val listeners = CopyOnWriteArrayList<FoldingListener>()
  private var batchDepth = 0

  override val allFoldRegions: Array<FoldRegion> get() = regions.sortedBy { it.startOffset }.toTypedArray()

  override fun addFoldRegion(startOffset: Int, endOffset: Int, placeholderText: String): FoldRegion? =
    createFoldRegion(startOffset, endOffset, placeholderText, null, false)

  override fun createFoldRegion(startOffset: Int, endOffset: Int, placeholder: String, group: FoldingGroup?, neverExpands: Boolean): FoldRegion? {
    if (startOffset >= endOffset || endOffset > editor.document.textLength) return null
    // Regions may nest but not overlap partially, nor repeat a range.
    if (regions.any { it.startOffset == startOffset && it.endOffset == endOffset ||
                      startOffset < it.startOffset && endOffset > it.startOffset && endOffset < it.endOffset ||
                      startOffset > it.startOffset && startOffset < it.endOffset && endOffset > it.endOffset }) return null
    return FoldRegion(editor, startOffset, endOffset, placeholder, group, neverExpands).also { regions.add(it); changed(it) }
  }

  override fun removeFoldRegion(region: FoldRegion) {
    listeners.forEach { it.beforeFoldRegionRemoved(region) }
    region.isValid = false
    regions.remove(region)
    changed(region)
  }

  override fun getCollapsedRegionAtOffset(offset: Int): FoldRegion? =
    regions.filter { !it.isExpanded && offset >= it.startOffset && offset < it.endOffset }.minByOrNull { it.startOffset }

  override fun runBatchFoldingOperation(operation: Runnable) = runBatchFoldingOperation(operation, true, true)

  override fun runBatchFoldingOperation(operation: Runnable, moveCaretFromCollapsedRegion: Boolean) =
    runBatchFoldingOperation(operation, true, moveCaretFromCollapsedRegion)

  override fun runBatchFoldingOperation(operation: Runnable, allowCaretPositionChange: Boolean, moveCaretFromCollapsedRegion: Boolean) {
    batchDepth++
    try {
      operation.run()
    }
    finally {
      batchDepth--
    }
    if (batchDepth == 0) {
      if (moveCaretFromCollapsedRegion) {
        val caret = editor.caretModel.primaryCaret
        getCollapsedRegionAtOffset(caret.offset)?.takeIf { it.startOffset < caret.offset }?.let { caret.moveToOffset(it.endOffset) }
      }
      listeners.forEach { it.onFoldProcessingEnd() }
    }
  }

  override fun addListener(listener: FoldingListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  private fun changed(region: FoldRegion) {
    listeners.forEach { it.onFoldRegionStateChange(region) }
    if (batchDepth == 0) listeners.forEach { it.onFoldProcessingEnd() }
  }

  /** Regions after the change shift; a region the change cuts into is dropped, as the host does. */
  internal fun documentChanged(e: DocumentEvent) {
    val end = e.offset + e.oldLength
    val delta = e.newLength - e.oldLength
    for (region in regions) {
      when {
        region.startOffset >= end -> {
          region.startOffset += delta
          region.endOffset += delta
        }
        region.endOffset <= e.offset -> {}
        region.startOffset <= e.offset && region.endOffset >= end ->
          region.endOffset += delta
        else -> {
          region.isValid = false
          regions.remove(region)
        }
      }
    }
  }
}
