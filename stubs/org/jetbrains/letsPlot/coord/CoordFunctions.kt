// Stand-in for the charting library's coordinate systems, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.coord

import org.jetbrains.letsPlot.intern.Feature

fun coordCartesian(xlim: Pair<Number?, Number?>? = null, ylim: Pair<Number?, Number?>? = null): Feature =
  Feature("coord", mapOf("name" to "cartesian", "xlim" to xlim?.toList(), "ylim" to ylim?.toList()))
