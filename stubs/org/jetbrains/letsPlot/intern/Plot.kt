// Stand-in for the charting library's plot, so that the plug-in runs outside the IDE: keeps its data, mapping and features.
package org.jetbrains.letsPlot.intern

class Plot(val data: Map<*, *>?, val mapping: Map<String, Any>, val features: List<Feature> = emptyList()) {
  operator fun plus(other: Feature): Plot = Plot(data, mapping, features + other.flattened)
}
