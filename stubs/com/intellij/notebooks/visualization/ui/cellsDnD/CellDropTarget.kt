// Stand-in for the notebook platform's place a dragged cell is dropped at, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.cellsDnD

import com.intellij.notebooks.visualization.ui.EditorCell

sealed class CellDropTarget {
  data class TargetCell(val cell: EditorCell) : CellDropTarget()
  object BelowLastCell : CellDropTarget()
  object NoCell : CellDropTarget()
}
