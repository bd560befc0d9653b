// Stand-in for the charting library's theme, so that the plug-in runs outside the IDE: keeps its options.
package org.jetbrains.letsPlot.themes

import org.jetbrains.letsPlot.intern.Feature

class Theme(options: Map<String, Any?>) : Feature("theme", options) {
  fun legendPositionNone(): Theme = Theme(options + ("legend_position" to "none"))
}
