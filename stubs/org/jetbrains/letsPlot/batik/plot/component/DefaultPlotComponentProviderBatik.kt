// Stand-in for the charting library's Swing plot component provider, so that the plug-in runs outside the IDE: paints the spec's bars, areas and pie in its colours.
package org.jetbrains.letsPlot.batik.plot.component

import org.jetbrains.letsPlot.core.util.sizing.SizingPolicy
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Polygon
import java.awt.RenderingHints
import java.awt.geom.Arc2D
import java.awt.geom.Ellipse2D
import java.awt.geom.Area
import javax.swing.JComponent

/**
 * Turns the spec into a component that paints only the background and the bar, area and pie
 * layers, with no axes, labels, legend or tooltips, unlike lets-plot, which renders the whole
 * plot; the executor and the messages handler are ignored here, whereas lets-plot passes its
 * computation messages to the handler.
 */
class DefaultPlotComponentProviderBatik(
  val processedSpec: Map<String, Any>,
  executor: (() -> Unit) -> Unit,
  computationMessagesHandler: (List<String>) -> Unit,
) {
  /**
   * Only the container size is used, as the preferred size, and the sizing policy is ignored,
   * while lets-plot sizes the plot by that policy to fit the container.
   */
  fun createComponent(containerSize: Dimension?, sizingPolicy: SizingPolicy): JComponent =
    PlotComponent(processedSpec).also { component -> containerSize?.let { component.preferredSize = it } }

  /** Paints the plot background, then each layer: bars, areas (from a zero baseline) and pie slices. */
  class PlotComponent(val spec: Map<String, Any>) : JComponent() {
    private val data: Map<*, *> get() = spec["data"] as? Map<*, *> ?: emptyMap<Any, Any>()
    private val theme: Map<*, *> get() = spec["theme"] as? Map<*, *> ?: emptyMap<Any, Any>()
    private val layers: List<Map<*, *>> get() = (spec["layers"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
    private val fillValues: Map<*, *>
      get() = (spec["scales"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .lastOrNull { it["aesthetic"] == "fill" && it["values"] != null }?.get("values") as? Map<*, *> ?: emptyMap<Any, Any>()

    override fun paintComponent(g: Graphics) {
      val g2 = g.create() as Graphics2D
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      color((theme["plot_background"] as? Map<*, *>)?.get("fill"))?.let { g2.color = it; g2.fillRect(0, 0, width, height) }
      for (layer in layers) {
        val mapping = (spec["mapping"] as? Map<*, *>).orEmpty() + (layer["mapping"] as? Map<*, *>).orEmpty()
        when (layer["geom"]) {
          "bar" -> paintBars(g2, mapping)
          "area" -> paintArea(g2, layer, mapping)
          "pie" -> paintPie(g2, layer, mapping)
        }
      }
      g2.dispose()
    }

    private fun column(name: Any?): List<Any?> = (data[name] as? List<*>).orEmpty()

    private fun numbers(name: Any?): List<Double> = column(name).map { (it as? Number)?.toDouble() ?: 0.0 }

    private fun fillOf(mapping: Map<*, *>, index: Int, fallback: Any?): Color =
      color(fillValues[column(mapping["fill"]).getOrNull(index)]) ?: color(fallback) ?: Color.GRAY

    private fun paintBars(g: Graphics2D, mapping: Map<*, *>) {
      val heights = numbers(mapping["y"])
      val max = heights.maxOrNull()?.takeIf { it > 0 } ?: return
      val step = width.toDouble() / heights.size
      heights.forEachIndexed { i, h ->
        val barHeight = (h / max * (height - 2)).toInt()
        g.color = fillOf(mapping, i, null)
        g.fillRect((i * step + step * 0.1).toInt(), height - barHeight, (step * 0.8).toInt().coerceAtLeast(1), barHeight)
      }
    }

    private fun paintArea(g: Graphics2D, layer: Map<*, *>, mapping: Map<*, *>) {
      val xs = numbers(mapping["x"])
      val ys = numbers(mapping["y"])
      if (xs.size < 2) return
      val (minX, maxX) = xs.min() to xs.max()
      val extent = layers.flatMap { l -> numbers(((l["mapping"] as? Map<*, *>).orEmpty())["y"]) }.maxOf { kotlin.math.abs(it) }.takeIf { it > 0 } ?: 1.0
      fun px(x: Double) = ((x - minX) / (maxX - minX).coerceAtLeast(1e-9) * width).toInt()
      fun py(y: Double) = (height / 2 - y / extent * (height / 2 - 1)).toInt()
      val polygon = Polygon()
      xs.indices.forEach { polygon.addPoint(px(xs[it]), py(ys[it])) }
      polygon.addPoint(px(xs.last()), py(0.0))
      polygon.addPoint(px(xs.first()), py(0.0))
      g.color = color(layer["fill"]) ?: Color.GRAY
      g.fillPolygon(polygon)
    }

    private fun paintPie(g: Graphics2D, layer: Map<*, *>, mapping: Map<*, *>) {
      val slices = numbers(mapping["slice"])
      val total = slices.sum().takeIf { it > 0 } ?: return
      val diameter = minOf(width, height) - 2.0
      val x = (width - diameter) / 2
      val y = (height - diameter) / 2
      val hole = (layer["hole"] as? Number)?.toDouble() ?: 0.0
      val holeShape = Area(Ellipse2D.Double(x + diameter * (1 - hole) / 2, y + diameter * (1 - hole) / 2, diameter * hole, diameter * hole))
      var angle = 90.0 - ((layer["start"] as? Number)?.toDouble() ?: 0.0)
      slices.forEachIndexed { i, value ->
        val extent = -value / total * 360
        val slice = Area(Arc2D.Double(x, y, diameter, diameter, angle, extent, Arc2D.PIE)).apply { subtract(holeShape) }
        g.color = fillOf(mapping, i, null)
        g.fill(slice)
        angle += extent
      }
    }

    private fun color(value: Any?): Color? = (value as? String)?.takeIf { it.startsWith("#") }?.let {
      runCatching { Color.decode(it) }.getOrNull()
    }
  }
}
