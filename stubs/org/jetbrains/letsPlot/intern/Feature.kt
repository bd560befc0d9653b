// Stand-in for the charting library's plot feature, so that the plug-in runs outside the IDE: keeps its part of the plot spec.
package org.jetbrains.letsPlot.intern

/** A part of a plot: a layer, a theme, a scale or a coordinate system, or several of them. */
open class Feature(val kind: String, val options: Map<String, Any?> = emptyMap(), val parts: List<Feature> = emptyList()) {
  /** The single features this one holds. */
  val flattened: List<Feature> get() = if (kind == "list") parts.flatMap { it.flattened } else listOf(this)

  operator fun plus(other: Feature): Feature = Feature("list", parts = flattened + other.flattened)
}
