/*
 * Builds small Lets-Plot preview charts (bars, a donut pie and stacked-looking area curves) from
 * fixed sample data, colored by a given matplotlib style. Each public builder reads the style
 * colors once and builds a plot whose rows carry fill keys "c1".."c10". It then adds a theme
 * feature whose manual fill scale turns those keys into palette colors. Finally it passes the spec
 * to createPlot, which wraps a Batik plot component in a fixed-size transparent panel. The
 * provider gets an executor that defers its work through invokeLater.
 */
package com.intellij.jupyter.core.jupyter.settings.utils

import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyleForLetsPlot
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.thisLogger

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel

import kotlin.math.cos
import kotlin.math.sin

import org.jetbrains.letsPlot.Stat
import org.jetbrains.letsPlot.batik.plot.component.DefaultPlotComponentProviderBatik
import org.jetbrains.letsPlot.coord.coordCartesian
import org.jetbrains.letsPlot.core.util.sizing.SizingPolicy
import org.jetbrains.letsPlot.geom.geomArea
import org.jetbrains.letsPlot.geom.geomBar
import org.jetbrains.letsPlot.geom.geomPie
import org.jetbrains.letsPlot.ggplot
import org.jetbrains.letsPlot.intern.Feature
import org.jetbrains.letsPlot.intern.Plot
import org.jetbrains.letsPlot.intern.toSpec
import org.jetbrains.letsPlot.letsPlot
import org.jetbrains.letsPlot.scale.scaleFillManual
import org.jetbrains.letsPlot.scale.xlim
import org.jetbrains.letsPlot.scale.ylim
import org.jetbrains.letsPlot.themes.elementLine
import org.jetbrains.letsPlot.themes.elementRect
import org.jetbrains.letsPlot.themes.elementText
import org.jetbrains.letsPlot.themes.theme
import org.jetbrains.letsPlot.themes.themeVoid
import org.jetbrains.letsPlot.tooltips.tooltipsNone

internal object JupyterSettingsMatplotlibStylePreviewUtils {
  /**
   * Shared height so the three previews line up in a row, while each chart gets its own width.
   */
  private const val HEIGHT = 150

  private val BARS_SIZE = Dimension(275, HEIGHT)
  private val CURVES_SIZE = Dimension(225, HEIGHT)
  private val PIE_SIZE = Dimension(125, HEIGHT)

  // Runs plot rendering actions on the EDT
  private val IDEA_EDT_EXECUTOR = { r: () -> Unit -> ApplicationManager.getApplication().invokeLater { r() } }

  /**
   * Each of the ten rows has its own fill key, so each bar takes one palette color; Stat.identity
   * draws barsHeight values as given instead of counting rows.
   */
  fun createBarsChart(matplotlibStyle: JupyterMatplotlibStyle): JComponent {
    val data = mapOf(
      "bars" to listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"),
      "barsHeight" to listOf(16.5, 18.0, 15.5, 13.5, 11.5, 10.0, 9.0, 10.0, 11.0, 12.0),
      "colorsMapping" to listOf("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10"),
    )

    val style = matplotlibStyle.getStyleColors()

    var plot = ggplot(data) {
      x = "bars"
      y = "barsHeight"
      fill = "colorsMapping"
    } + geomBar(
      stat = Stat.identity, size = 0.3, tooltips = tooltipsNone,
      color = (style.patchEdgeColor ?: style.figureBackgroundColor)
    )

    plot += createLetsPlotChartTheme(style)

    return createPlot(plot.toSpec(), BARS_SIZE)
  }

  /**
   * The ten slices are sized by pieSize, so the first covers 450 of 3200 total, about 14%. The
   * hole of 0.6 makes it a donut, every slice is pulled out by 0.15, and the slice stroke uses the
   * figure background so slices look separated.
   */
  fun createPieChart(matplotlibStyle: JupyterMatplotlibStyle): JComponent {
    val data = mapOf(
      "pieSize" to listOf(450, 400, 350, 300, 300, 300, 300, 300, 300, 300),
      "explode" to List(10) { 0.15 },
      "colorsMapping" to listOf("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10")
    )

    val style = matplotlibStyle.getStyleColors()

    var plot: Plot = ggplot(data) + geomPie(stat = Stat.identity,
                                            hole = 0.6,
                                            spacerWidth = 0.1,
                                            color = style.figureBackgroundColor,
                                            tooltips = tooltipsNone,
                                            start = -90,
                                            size = 10) {
      fill = "colorsMapping"
      slice = "pieSize"
      explode = "explode"
    }

    // Uses the pie theme rather than the chart theme: it has no ticks, labels or grid and fixes
    // both axis ranges.
    plot += createLetsPlotThemeForPie(style)

    return createPlot(plot.toSpec(), PIE_SIZE)
  }

  fun createCurvesChart(matplotlibStyle: JupyterMatplotlibStyle): JComponent {
    // 101 sample points from 0.0 to 10.0 in steps of 0.1; it = 100 gives 10.0.
    val xCoord = (0..100).map { 0.1 * it }

    val data = mapOf(
      "x" to xCoord,
      "sin" to xCoord.map(::sin),
      "cos" to xCoord.map(::cos),
      "sin_cos" to xCoord.map { f -> sin(f) * cos(f) }
    )

    val style = matplotlibStyle.getStyleColors()
    // Falls back to the figure background when the style defines no patch edge color, as the bars
    // chart does.
    val color = style.patchEdgeColor ?: style.figureBackgroundColor

    // The three areas use palette[0], palette[1] and palette[2], so the palette must hold at least
    // three colors or indexing throws. Layers are added in order, so later areas draw over earlier
    // ones.
    var plot = letsPlot(data) +
               geomArea(color = color, fill = style.palette[0], linetype = 0, tooltips = tooltipsNone) { x = "x"; y = "sin" } +
               geomArea(color = color, fill = style.palette[1], linetype = 0, tooltips = tooltipsNone) { x = "x"; y = "cos" } +
               geomArea(color = color, fill = style.palette[2], linetype = 0,
                        tooltips = tooltipsNone) { x = "x"; y = "sin_cos" }

    plot += createLetsPlotChartTheme(style)
    // Both the coordinate limits and the x scale limits are set to 0.1 beyond the 0..10 data range
    // on each side.
    plot += coordCartesian(xlim = -0.1 to 10.1)
    plot += xlim(-0.1 to 10.1)

    return createPlot(plot.toSpec(), CURVES_SIZE)
  }

  /**
   * Starts from themeVoid and adds back only tick labels, ticks and backgrounds. The panel gets a
   * border only when axesEdgeColor is set; otherwise it is a plain fill. The grid is styled only
   * when gridColor is set; otherwise null is passed for it. The legend is hidden, and the manual
   * fill scale resolves the c-keys.
   */
  private fun createLetsPlotChartTheme(style: JupyterMatplotlibStyleForLetsPlot): Feature {
    val panelBackground = if (style.axesEdgeColor != null) {
      elementRect(
        fill = style.axesBackgroundColor,
        color = style.axesEdgeColor,
        size = 0.7,
      )
    }
    else {
      mapOf("fill" to style.axesBackgroundColor)
    }
    val panelGrid = if (style.gridColor != null) {
      elementRect(
        color = style.gridColor,
        size = 0.5,
        linetype = style.gridLineStyle,
      )
    }
    else {
      null
    }

    return themeVoid() +
           theme(
             axis = "blank",
             plotMargin = 3,
             plotInset = 3,

             axisText = elementText(style.tickLabelColor, size = style.tickLabelSize),
             axisTicks = elementLine(style.tickLabelColor, 0.5),
             axisTicksLength = style.tickLength,
             panelBackground = panelBackground,
             panelGrid = panelGrid,
             plotBackground = mapOf("fill" to style.figureBackgroundColor),
           ).legendPositionNone() +
           scaleFillManual(values = createColorsMap(style.palette))
  }

  /**
   * No tick or grid styling here. A zero plot margin and fixed -10..10 limits on both axes give
   * the pie a stable size within its box.
   */
  private fun createLetsPlotThemeForPie(style: JupyterMatplotlibStyleForLetsPlot): Feature {
    return themeVoid() +
           theme(
             axis = "blank",
             plotMargin = 0,
             plotInset = 3,
             plotBackground = mapOf("fill" to style.figureBackgroundColor),
             panelBackground = mapOf("fill" to style.axesBackgroundColor),
           ).legendPositionNone() +
           scaleFillManual(values = createColorsMap(style.palette)) +
           xlim(-10 to 10) +
           ylim(-10 to 10)
  }

  /**
   * Plot messages from the provider are only logged at debug level. The container reports the
   * requested dimension as its preferred size and is non-opaque, so the surrounding background
   * shows around the plot.
   */
  private fun createPlot(processedSpec: Map<String, Any>, dimension: Dimension): JComponent {
    val plotComponentProvider = DefaultPlotComponentProviderBatik(processedSpec,
                                                                  IDEA_EDT_EXECUTOR) { messages ->
      messages.forEach {
        thisLogger().debug("[LetsPlot in Jupyter Settings:] $it")
      }
    }

    val plotContainer = object : JPanel(BorderLayout()) {
      override fun getPreferredSize(): Dimension {
        return dimension
      }

      init {
        isOpaque = false
      }
    }


    // The component is created at the same dimension the container reports, and is centered in it.
    val plot = plotComponentProvider.createComponent(dimension, SizingPolicy.fitContainerSize(false))
    plotContainer.add(plot, BorderLayout.CENTER)

    return plotContainer
  }

  // Maps the "c1".."c10" fill keys to palette colors, cycling through the palette
  private fun createColorsMap(palette: List<String>): Map<String, String> {
    // With a 4-color palette, c5 maps to palette[(5-1)%4] = palette[0] and c10 maps to
    // palette[9%4] = palette[1]. An empty palette makes the modulo throw ArithmeticException.
    return (1..10).associateBy({ "c$it" }, { palette[(it - 1) % palette.size] })
  }
}
