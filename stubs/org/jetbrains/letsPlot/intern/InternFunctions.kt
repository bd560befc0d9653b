// Stand-in for the charting library's spec export, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot.intern

/**
 * The plot as a spec map: "data", "mapping", "layers" (each with "geom", "mapping" and its parameters),
 * "theme" (merged options), "scales" and "coord".
 */
fun Plot.toSpec(): MutableMap<String, Any> {
  val spec = mutableMapOf<String, Any>("kind" to "plot", "mapping" to mapping)
  data?.let { spec["data"] = it }
  spec["layers"] = features.filter { it.kind == "layer" }.map { it.options }
  spec["theme"] = features.filter { it.kind == "theme" }.fold(mapOf<String, Any?>()) { acc, f -> acc + f.options }
  spec["scales"] = features.filter { it.kind == "scale" }.map { it.options }
  features.lastOrNull { it.kind == "coord" }?.let { spec["coord"] = it.options }
  return spec
}
