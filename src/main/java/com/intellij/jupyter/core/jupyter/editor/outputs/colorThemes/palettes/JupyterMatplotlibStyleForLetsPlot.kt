package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes

import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibColorsStorage.Palette.MATPLOTLIB_DEFAULT

/*
 * Matplotlib-like style settings used to build Lets-Plot themes.
 */

data class JupyterMatplotlibStyleForLetsPlot(
    val palette: List<String> = MATPLOTLIB_DEFAULT,
    val figureBackgroundColor: String = "#FFFFFF",
    val axesBackgroundColor: String = "#FFFFFF",
    val axesEdgeColor: String? = "#000000",
    val patchEdgeColor: String? = null,
    val gridColor: String? = null,
    val gridLineStyle: String? = null,
    val tickLabelSize: Float = 5f,
    val tickLabelColor: String? = axesEdgeColor,
    val tickLength: Int = 3,
)
