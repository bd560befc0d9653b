package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes

import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibColorsStorage.BLACK
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibColorsStorage.Palette.MATPLOTLIB_DEFAULT
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibColorsStorage.WHITE

/*
 * Matplotlib-like style settings used to build Lets-Plot themes.
 */

data class JupyterMatplotlibStyleForLetsPlot(
    val palette: List<String> = MATPLOTLIB_DEFAULT,
    val figureBackgroundColor: String = WHITE,
    val axesBackgroundColor: String = WHITE,
    val axesEdgeColor: String? = BLACK,
    val patchEdgeColor: String? = null,
    val gridColor: String? = null,
    val gridLineStyle: String? = null,
    val tickLabelSize: Float = 5f,
    val tickLabelColor: String? = axesEdgeColor,
    val tickLength: Int = 3,
)
