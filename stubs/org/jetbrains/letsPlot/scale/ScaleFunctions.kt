// Stand-in for the charting library's scales, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.scale

import org.jetbrains.letsPlot.intern.Feature

fun scaleFillManual(values: Map<String, String>): Feature = Feature("scale", mapOf("aesthetic" to "fill", "values" to values))

fun xlim(limits: Pair<Number?, Number?>): Feature = Feature("scale", mapOf("aesthetic" to "x", "limits" to limits.toList()))

fun ylim(limits: Pair<Number?, Number?>): Feature = Feature("scale", mapOf("aesthetic" to "y", "limits" to limits.toList()))
