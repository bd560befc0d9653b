/*
 * Keeps notebook cell marker lines from being edited. On creation and after each document change,
 * the cell intervals become markers; each marker range is guarded in the document and covered by a
 * collapsed, immutable fold region tagged with regionKey. This work is skipped while the cell
 * lines modification stamp is unchanged, unless the whole text was replaced. A caret listener and
 * a key listener move the caret to the end of a collapsed marker fold. attach builds instances
 * through the Factory service, registers them as document listeners and ties their disposal to the
 * editor.
 */
package com.intellij.jupyter.core.editor.ui

import com.intellij.codeInsight.template.CaretAutoMoveController
import com.intellij.jupyter.core.editor.NewJupyterEditorSwitch
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookCellLinesLexer.Marker
import com.intellij.notebooks.visualization.addEditorDocumentListener
import com.intellij.notebooks.visualization.makeMarkersFromIntervals
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.CustomFoldRegion
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorLastActionTracker
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.EDT

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

class NotebookCellMarkerDecorator private constructor(private val editor: Editor) : DocumentListener, Disposable.Default {
  /**
   * Holds the last recorded cell lines stamp, starting with a null stamp until the first
   * protectMarkers run records a real one.
   */
  private var cellLinesModificationStamp = CellLinedModificationStamp(editor, null)

  private class NotebookCaretListener : CaretListener {
    // After these actions the caret may be pushed out of a marker fold; after any other action it
    // is left in place and only logged.
    private val EXEMPTED_ACTIONS = listOf(
      "NewScratchFile",
      "EditorPreviousWord",
      "EditorLeft",
      "EditorDeleteToWordStart",
      "EditorUp",
      "EditorLineStart",
      "Undo"
    )

    override fun caretPositionChanged(event: CaretEvent) {
      val caret = event.caret
      val offset = caret.offset
      val lastAction = EditorLastActionTracker.getInstance().lastActionId

      // move the caret out of the collapsed region
      val region = caret.editor.foldingModel.getCollapsedRegionAtOffset(offset) ?: return

      // Only collapsed, never-expanding fold regions recognized by isCellMarker are acted on; the
      // caret may stay inside any other fold.
      if (region.isExpanded || !region.shouldNeverExpand() || !isCellMarker(region)) return

      // the user is typing, don't move the caret
      val isNotTyping = offset == 0 || EXEMPTED_ACTIONS.contains(lastAction)

      if (isNotTyping && CaretAutoMoveController.isCaretMovementAllowed(event.editor)) {
        caret.moveToOffset(region.endOffset)
      }
      else {
        Logger.getInstance(NotebookCaretListener::class.java)
          .info("Caret at offset $offset in a non-expandable region (${region.startOffset}:${region.endOffset}). Last action: $lastAction")
      }
    }
  }

  private inner class NotebookKeyAdapter : KeyAdapter() {
    /**
     * On any key press, a caret at offset 0 inside a collapsed marker fold is moved to the fold's
     * end offset.
     */
    override fun keyPressed(e: KeyEvent?) {
      if (editor.caretModel.offset != 0) return
      val region = editor.foldingModel.getCollapsedRegionAtOffset(0) ?: return

      if (region.isExpanded || !region.shouldNeverExpand() || !isCellMarker(region)) return

      editor.caretModel.moveToOffset(region.endOffset)
    }
  }

  init {
    // Lets full-text updates of the document ignore the guarded blocks created for markers.
    editor.document.putUserData(DocumentImpl.IGNORE_RANGE_GUARDS_ON_FULL_UPDATE, true)
    // protectMarkers asserts it runs on the EDT, so the first pass is scheduled there.
    runInEdt {
      protectMarkers(editor.document)
    }
    // The empty handler makes edits that hit guarded markers fail silently.
    EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(editor.document) {
      // Do not show a notification on read-only editing
    }

    // Clearing the read-only background keeps guarded marker ranges from being highlighted.
    editor.colorsScheme.setColor(ColorKey.find("READONLY_FRAGMENT_BACKGROUND"), null)
    editor.caretModel.addCaretListener(NotebookCaretListener(), this)
    val keyAdapter = NotebookKeyAdapter()
    editor.contentComponent.addKeyListener(keyAdapter)
    // The key listener is removed when this decorator is disposed, so it does not outlive it on
    // the content component.
    Disposer.register(this) {
      editor.contentComponent.removeKeyListener(keyAdapter)
    }
  }

  override fun documentChanged(event: DocumentEvent) {
    protectMarkers(event.document, event.isWholeTextReplaced)
  }

  private fun protectMarkers(document: Document, isWholeTextReplaced: Boolean = false) {
    // When header editing is allowed, no guards or folds are created or updated.
    if (NewJupyterEditorSwitch.isHeaderEditingAllowed()) return
    EDT.assertIsEdt()
    // Guarded blocks belong to the document but folds belong to each editor, so every undisposed
    // editor showing the document is processed.
    for (editor in EditorFactory.getInstance().editors(document).toList()) {
      if (editor.isDisposed) continue
      protectMarkers(document, editor, isWholeTextReplaced)
    }
  }

  private fun protectMarkers(document: Document, editor: Editor, isWholeTextReplaced: Boolean) {
    val cellLines = NotebookCellLines.get(editor)
    val oldStamp = cellLinesModificationStamp
    cellLinesModificationStamp = CellLinedModificationStamp(editor, cellLines.modificationStamp)
    // An equal stamp means the cell intervals did not change, so the work is skipped unless the
    // whole text was replaced.
    val markersAreTheSame = oldStamp == cellLinesModificationStamp
    if (!isWholeTextReplaced && markersAreTheSame) return

    val markers = document.makeMarkersFromIntervals(cellLines.intervals)

    updateGuardedBlocks(document, markers)
    updateFolding(markers, editor)
  }

  private fun updateGuardedBlocks(document: Document, markers: List<Marker>) {
    val guardedBlocks = (document as DocumentEx).guardedBlocks
    val oldMarkers = guardedBlocks.toMutableSet()

    for (marker in markers) {
      // A guard starts one character before each marker, except at offset 0; for example, a marker
      // at offset 40 with length 10 guards 39 to 50.
      val startOffset = if (marker.offset > 0) marker.offset - 1 else marker.offset
      val endOffset = marker.offset + marker.length

      // Guards already at the same range are kept; those left unmatched after the loop are
      // removed, so unchanged guards are never recreated.
      val old = oldMarkers.firstOrNull { it.startOffset == startOffset && it.endOffset == endOffset }
      if (old != null) { // marker exists on the same position
        oldMarkers.remove(old)
      } else {
        document.createGuardedBlock(startOffset, endOffset)
      }
    }
    for (element in oldMarkers) {
      document.removeGuardedBlock(element)
    }
  }

  /**
   * Compares regionKey-tagged fold regions with the markers by start offset. Matching regions
   * stay, mismatched ones are removed, and markers without a region get a new one. Untagged folds
   * are never touched.
   */
  private fun updateFolding(markers: List<Marker>, editor: Editor) {
    val markerAtOffset = mutableMapOf<Int, Marker>().apply {
      markers.forEach { marker -> set(marker.offset, marker) }
    }
    val markersToAdd = markers.toMutableSet()
    val regionsToRemove = mutableListOf<FoldRegion>()

    val foldingModel = editor.foldingModel as FoldingModelEx
    for (region in foldingModel.allFoldRegions) {
      if (region.getUserData(regionKey) != true) continue

      // check if the marker exists at the same position
      val marker = markerAtOffset[region.startOffset]
      val isRegionValid = marker != null
                          && region.startOffset == marker.offset
                          && region.endOffset == (marker.offset + marker.length)

      if (isRegionValid)
        markersToAdd.remove(marker) // do nothing, it will be filtered out and doesn't need to be added
      else
        regionsToRemove.add(region)
    }

    if (markersToAdd.isEmpty() && regionsToRemove.isEmpty()) return

    // Diff editors never get marker folds, even when changes were found.
    if (NotebookUtil.isDiffKind(editor)) return

    foldingModel.runBatchFoldingOperation({
                                            regionsToRemove.forEach(foldingModel::removeFoldRegion)
                                            // Regions are created collapsed with an empty
                                            // placeholder, hiding the marker text; a null result
                                            // from createFoldRegion leaves that marker without a
                                            // region.
                                            markersToAdd.forEach { marker ->
                                              val region = foldingModel.createFoldRegion(marker.offset, marker.offset + marker.length, "",
                                                                                        null, true)
                                              region?.apply {
                                                putUserData(regionKey, true)
                                                putUserData(CustomFoldRegion.IMMUTABLE_FOLD_REGION, true)
                                              }
                                            }
                                          }, true, false)
  }

  companion object {
    @JvmStatic
    fun attach(editor: Editor) {
      // Factory is resolved as a service, so an implementation returning null makes attach skip
      // the editor.
      val factory = service<Factory>()
      val listener = factory.create(editor) ?: return
      addEditorDocumentListener(editor, listener)
    }
  }

  interface Factory {

    fun create(editor: Editor): DocumentListener?

    class Production : Factory {
      override fun create(editor: Editor): DocumentListener {
        val listener = NotebookCellMarkerDecorator(editor)
        // Disposing with the editor also removes the caret listener and key listener registered
        // against this decorator.
        EditorUtil.disposeWithEditor(editor, listener)
        return listener
      }
    }
  }
}
