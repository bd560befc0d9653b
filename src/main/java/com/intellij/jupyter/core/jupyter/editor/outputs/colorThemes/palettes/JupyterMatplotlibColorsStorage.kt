/*
 * Holds fixed color values for plot styling, grouped by role: series color cycles, figure and axes
 * backgrounds, grid, axes edge and tick colors, plus line-style keywords. Every color is a
 * "#"-prefixed six-digit hex string, and some style names, such as BMH or SOLARIZE_LIGHT2, appear
 * in several groups. Only the figure background group computes a value at run time. Everything
 * else is either a compile-time constant or a list built once when its object is first loaded.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes

import com.intellij.ui.ColorUtil
import javax.swing.UIManager

object JupyterMatplotlibColorsStorage {
  /**
   * Ordered color cycles, one list per style, so the position of each entry decides which series
   * gets it. Lengths differ, from four in GRAY_SCALE to ten in most lists, so a series index must
   * be wrapped by the list's own size. For example, series 7 in SEABORN (size 6) maps to index 1.
   * Hex letter case is mixed, with PETROFF10 in lowercase, so values should be compared
   * case-insensitively.
   */
  object Palette {
    val JETBRAINS_DARK: List<String> = listOf(
      "#366CD9", "#CE6C3B", "#9E385A", "#309171", "#603DA9", "#C49D31", "#235C4E", "#BB72AF", "#8D5235", "#98B2E6",
    )
    val JETBRAINS_LIGHT: List<String> = listOf(
      "#568CFB", "#F58A3D", "#C44F76", "#39C680", "#7C57C7", "#F3BD1B", "#267353", "#D194C7", "#B17343", "#B8CEFA",
    )
    val MATPLOTLIB_DEFAULT: List<String> = listOf(
      "#1F77B4", "#FF7F0E", "#2CA02C", "#D62728", "#9467BD", "#8C564B", "#E377C2", "#7F7F7F", "#BCBD22", "#17BECF"
    )
    val GGPLOT: List<String> = listOf(
      "#E24A33", "#348ABD", "#988ED5", "#777777", "#FBC15E", "#8EBA42", "#FFB5B8",
    )
    val BMH: List<String> = listOf(
      "#348ABD", "#A60628", "#7A68A6", "#467821", "#D55E00", "#CC79A7", "#56B4E9", "#009E73", "#F0E442", "#0072B2",
    )
    val PETROFF10: List<String> = listOf(
      "#3f90da", "#ffa90e", "#bd1f01", "#94a4a2", "#832db6", "#a96b59", "#e76300", "#b9ac70", "#717581", "#92dadd",
    )
    val SOLARIZE_LIGHT2: List<String> = listOf(
      "#268BD2", "#2AA198", "#859900", "#B58900", "#CB4B16", "#DC322F", "#D33682", "#6C71C4",
    )
    val TABLEAU_COLORBLIND: List<String> = listOf(
      "#006BA4", "#FF800E", "#ABABAB", "#595959", "#5F9ED1", "#C85200", "#898989", "#A2C8EC", "#FFBC79", "#CFCFCF",
    )
    val CLASSIC: List<String> = listOf(
      "#0000FF", "#008001", "#FF0000", "#03BFC0", "#BF01BF", "#BFBF00", "#000000",
    )
    val DARK_BACKGROUND: List<String> = listOf(
      "#8dd3c7", "#feffb3", "#bfbbd9", "#fa8174", "#81b1d2", "#fdb462", "#b3de69", "#bc82bd", "#ccebc4", "#ffed6f",
    )
    val SEABORN: List<String> = listOf(
      "#4C72B0", "#55A868", "#C44E52", "#8172B2", "#CCB974", "#64B5CD",
    )
    val SEABORN_PASTEL: List<String> = listOf(
      "#92C6FF", "#97F0AA", "#FF9F9A", "#D0BBFF", "#FFFEA3", "#B0E0E6",
    )
    val SEABORN_MUTED: List<String> = listOf(
      "#4878CF", "#6ACC65", "#D65F5F", "#B47CC7", "#C4AD66", "#77BEDB",
    )
    val SEABORN_DEEP: List<String> = listOf(
      "#4C72B0", "#55A868", "#C44E52", "#8172B2", "#CCB974", "#64B5CD",
    )
     val SEABORN_DARK_PALETTE: List<String> = listOf(
      "#001C7F", "#017517", "#8C0900", "#7600A1", "#B8860B", "#006374",
    )
    val SEABORN_COLORBLIND: List<String> = listOf(
      "#0072B2", "#009E73", "#D55E00", "#CC79A7", "#F0E442", "#56B4E9",
    )
    val SEABORN_BRIGHT: List<String> = listOf(
      "#003FFF", "#03ED3A", "#E8000B", "#8A2BE2", "#FFC400", "#00D7FF",
    )
    val FIVE_THIRTY_EIGHT: List<String> = listOf(
      "#008fd5", "#fc4f30", "#e5ae38", "#6d904f", "#8b8b8b", "#810f7c",
    )
    val GRAY_SCALE: List<String> = listOf(
      "#000000", "#666666", "#999999", "#B3B3B3",
    )
  }

  /**
   * Three fixed backgrounds plus one taken from the look-and-feel. ColorUtil.toHex yields the
   * digits without a leading "#", so the getter prepends one to match the format of the other
   * constants.
   */
  object FigureBackgroundColor {
    const val JETBRAINS_DARK: String = "#191A1C"
    const val SOLARIZE_LIGHT2: String = "#FDF6E3"
    const val CLASSIC: String = "#BFBFBF"

    // Read on every access so it follows the current UI theme
    val editorBackgroundColor: String
      get() = ColorUtil.toHex(UIManager.getColor("Panel.background")).let { "#$it" }
  }

  /**
   * Fill colors for the plot area itself, kept separate from the figure background above.
   */
  object AxesBackgroundColor {
    const val GGPLOT: String = "#E5E5E5"
    const val BMH: String = "#F0F0F0"
    const val SOLARIZE_LIGHT2: String = "#EEE8D5"
    const val SEABORN: String = "#EAEAF2"
    const val SEABORN_DARK: String = "#EAEAF2"
  }

  /**
   * Grid line colors keyed by style name, in the same "#RRGGBB" form.
   */
  object GridColor {
    const val BMH: String = "#B2B2B2"
    const val FIVE_THIRTY_EIGHT: String = "#CBCBCB"
    const val SOLARIZE_LIGHT2: String = "#FDF6E3"
    const val SEABORN_WHITE_GRID: String = "#CCCCCC"
  }

  /**
   * Plain keywords rather than hex colors, although they sit among the color groups.
   */
  object LineStyle {
    const val SOLID: String = "solid"
    const val DASHED: String = "dashed"
  }

  object AxesEdgeColor {
    const val BMH: String = "#BCBCBC"
  }

  /**
   * Tick colors per style. The SOLARIZE_LIGHT2 value is lowercase, unlike its neighbors.
   */
  object TickColor {
    const val GGPLOT: String = "#555555"
    const val SOLARIZE_LIGHT2: String = "#657b83"
    const val SEABORN: String = "#262626"
  }

  /**
   * Style-independent white and black, in the same uppercase "#RRGGBB" form as the grouped
   * constants.
   */
  const val WHITE: String = "#FFFFFF"
  const val BLACK: String = "#000000"
}
