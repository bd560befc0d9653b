// Stand-in for the charting library's plot builders, so that the plug-in runs outside the IDE.
package org.jetbrains.letsPlot

import org.jetbrains.letsPlot.intern.AesMapping
import org.jetbrains.letsPlot.intern.Plot

fun ggplot(data: Map<*, *>? = null, mapping: AesMapping.() -> Unit = {}): Plot = Plot(data, AesMapping().apply(mapping).toMap())

fun letsPlot(data: Map<*, *>? = null, mapping: AesMapping.() -> Unit = {}): Plot = ggplot(data, mapping)
