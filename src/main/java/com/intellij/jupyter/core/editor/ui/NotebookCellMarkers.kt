package com.intellij.jupyter.core.editor.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.util.Key

/** The editor and the cell lines' modification stamp when the markers were last protected. */
internal data class CellLinedModificationStamp(val editor: Editor, val stamp: Long?)

/** Set on the fold regions that [NotebookCellMarkerDecorator] creates over cell marker lines. */
internal val regionKey: Key<Boolean> = Key.create("NOTEBOOK_CELL_MARKER_FOLD_REGION")

/**
 * Only regions with the key set to true count. Regions without the key are not markers.
 */
internal fun isCellMarker(region: FoldRegion): Boolean = region.getUserData(regionKey) == true
