// Stand-in for the notebook platform's drop of a dragged cell, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui.cellsDnD

import com.intellij.notebooks.visualization.ui.EditorCell

class CellDropEvent(val sourceCell: EditorCell, val targetCell: CellDropTarget)
