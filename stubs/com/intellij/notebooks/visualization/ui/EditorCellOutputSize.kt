// Stand-in for the notebook platform's size state of a cell output, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import java.awt.Dimension

/** [size] is null until the user resizes the output. */
data class EditorCellOutputSize(val size: Dimension? = null, val collapsed: Boolean = false, val maximized: Boolean = false, val resized: Boolean = false)
