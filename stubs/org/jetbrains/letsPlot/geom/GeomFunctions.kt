// Stand-in for the charting library's geometries, so that the plug-in runs outside the IDE: each keeps its parameters as a layer.
package org.jetbrains.letsPlot.geom

import org.jetbrains.letsPlot.intern.AesMapping
import org.jetbrains.letsPlot.intern.Feature

private fun layer(geom: String, mapping: AesMapping.() -> Unit, vararg params: Pair<String, Any?>): Feature =
  Feature("layer", mapOf("geom" to geom, "mapping" to AesMapping().apply(mapping).toMap()) + params.filter { it.second != null })

/**
 * Takes only these five of the library's bar options, so a call that passes others the real
 * geomBar has, such as data or position, will not compile here.
 */
fun geomBar(stat: Any? = null, size: Number? = null, tooltips: Any? = null, color: String? = null, fill: String? = null,
            mapping: AesMapping.() -> Unit = {}): Feature =
  layer("bar", mapping, "stat" to stat, "size" to size, "tooltips" to tooltips, "color" to color, "fill" to fill)

fun geomArea(color: String? = null, fill: String? = null, linetype: Any? = null, tooltips: Any? = null,
             mapping: AesMapping.() -> Unit = {}): Feature =
  layer("area", mapping, "color" to color, "fill" to fill, "linetype" to linetype, "tooltips" to tooltips)

fun geomPie(stat: Any? = null, hole: Number? = null, spacerWidth: Number? = null, color: String? = null, tooltips: Any? = null,
            start: Number? = null, size: Number? = null, mapping: AesMapping.() -> Unit = {}): Feature =
  layer("pie", mapping, "stat" to stat, "hole" to hole, "spacer_width" to spacerWidth, "color" to color, "tooltips" to tooltips,
        "start" to start, "size" to size)
