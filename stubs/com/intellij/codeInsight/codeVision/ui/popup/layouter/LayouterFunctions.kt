// Stand-in for the host IDE's rectangle helpers, so that the plug-in runs outside the IDE.
package com.intellij.codeInsight.codeVision.ui.popup.layouter

import java.awt.Rectangle

/** The first y below the rectangle. */
fun Rectangle.getBottom(): Int = y + height
