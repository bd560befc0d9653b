// Stand-in for the charting library's tooltip options, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.tooltips

/** No tooltips. */
val tooltipsNone: String = "none"
