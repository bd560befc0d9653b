// Stand-in for the charting library's theme builders, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.themes

/**
 * Takes only these nine of the library's theme options, so a call that passes others the real
 * theme has, such as legendPosition, will not compile here.
 */
fun theme(
  axis: Any? = null,
  plotMargin: Any? = null,
  plotInset: Any? = null,
  axisText: Any? = null,
  axisTicks: Any? = null,
  axisTicksLength: Any? = null,
  panelBackground: Any? = null,
  panelGrid: Any? = null,
  plotBackground: Any? = null,
): Theme = Theme(mapOf("axis" to axis, "plot_margin" to plotMargin, "plot_inset" to plotInset, "axis_text" to axisText,
                       "axis_ticks" to axisTicks, "axis_ticks_length" to axisTicksLength, "panel_background" to panelBackground,
                       "panel_grid" to panelGrid, "plot_background" to plotBackground).filterValues { it != null })

/** Clears every element; what follows adds back what it sets. */
fun themeVoid(): Theme = Theme(mapOf("name" to "none"))

fun elementRect(fill: String? = null, color: String? = null, size: Number? = null, linetype: Any? = null): Map<String, Any> =
  mapOf("fill" to fill, "color" to color, "size" to size, "linetype" to linetype).filterValues { it != null }.mapValues { it.value!! }

fun elementLine(color: String? = null, size: Number? = null): Map<String, Any> =
  mapOf("color" to color, "size" to size).filterValues { it != null }.mapValues { it.value!! }

fun elementText(color: String? = null, size: Number? = null): Map<String, Any> =
  mapOf("color" to color, "size" to size).filterValues { it != null }.mapValues { it.value!! }
