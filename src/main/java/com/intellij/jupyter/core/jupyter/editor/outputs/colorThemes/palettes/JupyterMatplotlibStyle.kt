/*
 * Turns each Matplotlib style a user can pick into a JupyterMatplotlibStyleForLetsPlot holding a
 * palette plus optional figure, axes, grid and tick settings. The companion decides which styles
 * to offer from the current IDE look-and-feel. It also resolves the IDE-synced choice to a fixed
 * JetBrains style. getStyleColors builds a new settings object on every call.
 * SYNCED_WITH_IDE_THEME is resolved against LafManager at that moment, so the same entry can yield
 * different colors after a theme switch. Any setting a branch leaves out falls back to the default
 * parameter value of JupyterMatplotlibStyleForLetsPlot.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.laf.isThemeFromPlugin
import com.intellij.jupyter.core.jupyter.JupyterBundle
import org.jetbrains.annotations.Nls

/**
 * Enumeration of Matplotlib style sheets.
 */
enum class JupyterMatplotlibStyle(
    @Nls val displayName: String,
) {
    /**
     * Display names are looked up in JupyterBundle when the enum is first initialized. Declaration
     * order matters because getApplicableStyles returns the entries in this order.
     */
    MATPLOTLIB_DEFAULT(JupyterBundle.message("settings.matplotlib.styles.matplotlib.default")),
    /**
     * Has no fixed colors of its own; getStyleColors maps it through
     * getStyleSyncedWithCurrentIdeTheme each time it is called.
     */
    SYNCED_WITH_IDE_THEME(JupyterBundle.message("settings.matplotlib.styles.synced.with.ide")),

    JETBRAINS_DARK(JupyterBundle.message("settings.matplotlib.styles.jetbrains.dark")),
    JETBRAINS_LIGHT(JupyterBundle.message("settings.matplotlib.styles.jetbrains.light")),

    SEABORN(JupyterBundle.message("settings.matplotlib.styles.seaborn")),
    GGPLOT(JupyterBundle.message("settings.matplotlib.styles.ggplot")),
    BMH(JupyterBundle.message("settings.matplotlib.styles.bmh")),
    FIVE_THIRTY_EIGHT(JupyterBundle.message("settings.matplotlib.styles.five.thirty.eight")),
    PETROFF10(JupyterBundle.message("settings.matplotlib.styles.petroff10")),
    SOLARIZED_LIGHT2(JupyterBundle.message("settings.matplotlib.styles.solarize.light2")),

    SEABORN_PASTEL(JupyterBundle.message("settings.matplotlib.styles.seaborn.pastel")),
    SEABORN_MUTED(JupyterBundle.message("settings.matplotlib.styles.seaborn.muted")),
    SEABORN_DEEP(JupyterBundle.message("settings.matplotlib.styles.seaborn.deep")),
    SEABORN_DARK_PALETTE(JupyterBundle.message("settings.matplotlib.styles.seaborn.dark.palette")),

    SEABORN_WHITE_GRID(JupyterBundle.message("settings.matplotlib.styles.seaborn.white.grid")),
    SEABORN_DARK_GRID(JupyterBundle.message("settings.matplotlib.styles.seaborn.dark.grid")),
    SEABORN_COLORBLIND(JupyterBundle.message("settings.matplotlib.styles.seaborn.colorblind")),
    TABLEAU_COLORBLIND(JupyterBundle.message("settings.matplotlib.styles.tableau.colorblind")),
    GRAY_SCALE(JupyterBundle.message("settings.matplotlib.styles.gray.scale")),
    CLASSIC(JupyterBundle.message("settings.matplotlib.styles.classic")),
    DARK_BACKGROUND(JupyterBundle.message("settings.matplotlib.styles.dark.background")),
    SEABORN_BRIGHT(JupyterBundle.message("settings.matplotlib.styles.seaborn.bright")),
    SEABORN_WHITE(JupyterBundle.message("settings.matplotlib.styles.seaborn.white")),
    SEABORN_TICKS(JupyterBundle.message("settings.matplotlib.styles.seaborn.ticks")),
    SEABORN_TALK(JupyterBundle.message("settings.matplotlib.styles.seaborn.talk")),
    SEABORN_POSTER(JupyterBundle.message("settings.matplotlib.styles.seaborn.poster")),
    SEABORN_PAPER(JupyterBundle.message("settings.matplotlib.styles.seaborn.paper")),
    SEABORN_NOTEBOOK(JupyterBundle.message("settings.matplotlib.styles.seaborn.notebook")),
    SEABORN_DARK(JupyterBundle.message("settings.matplotlib.styles.seaborn.dark")),
    ;

    companion object {
        // The IDE-synced style is offered only for themes that don't come from plugins
        internal fun getApplicableStyles(): List<JupyterMatplotlibStyle> {
            // entries is in declaration order, so MATPLOTLIB_DEFAULT comes first.
            val allStyles = JupyterMatplotlibStyle.entries
            val currentTheme = LafManager.getInstance().currentUIThemeLookAndFeel
            // A null current theme counts as not being from IntelliJ. In that case, as with a
            // plugin theme, the synced entry is dropped.
            val isFromIntellij = currentTheme?.let { !isThemeFromPlugin(it) } ?: false
            return if (isFromIntellij) {
                allStyles
            }
            else {
                // filter keeps the order of the remaining entries and removes exactly one of them.
                allStyles.filter { it != SYNCED_WITH_IDE_THEME }
            }
        }

        /**
         * Returns only JETBRAINS_LIGHT, JETBRAINS_DARK or MATPLOTLIB_DEFAULT, never
         * SYNCED_WITH_IDE_THEME. That is why getStyleColors can call it without looping back into
         * the synced branch.
         */
        internal fun getStyleSyncedWithCurrentIdeTheme(): JupyterMatplotlibStyle {
            val currentTheme = LafManager.getInstance().currentUIThemeLookAndFeel ?: return MATPLOTLIB_DEFAULT
            // The author check is an exact, case-sensitive string match. A theme named "Dark" by
            // any other author therefore still gets MATPLOTLIB_DEFAULT.
            if (currentTheme.author != "JetBrains") return MATPLOTLIB_DEFAULT
            // Names must match exactly. Darcula is treated as dark, and any JetBrains theme name
            // not listed falls through to MATPLOTLIB_DEFAULT.
            return when (currentTheme.name) {
                "Light" -> JETBRAINS_LIGHT
                "Dark" -> JETBRAINS_DARK
                "Darcula" -> JETBRAINS_DARK
                "Light with Light Header" -> JETBRAINS_LIGHT
                "Islands Light" -> JETBRAINS_LIGHT
                "Islands Dark" -> JETBRAINS_DARK
                else -> MATPLOTLIB_DEFAULT
            }
        }
    }

    /**
     * The when has no else branch, so adding an enum entry without a matching branch here fails to
     * compile.
     */
    internal fun getStyleColors(): JupyterMatplotlibStyleForLetsPlot {
        return when (this) {
            MATPLOTLIB_DEFAULT -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.MATPLOTLIB_DEFAULT,
            )

            SYNCED_WITH_IDE_THEME -> {
                // Resolved at call time, e.g. a JetBrains "Darcula" theme gives JETBRAINS_DARK,
                // while an unlisted theme name gives MATPLOTLIB_DEFAULT.
                val syncedStyle = getStyleSyncedWithCurrentIdeTheme()
                // Unlike JETBRAINS_DARK and JETBRAINS_LIGHT, this branch uses the editor
                // background for both figure and axes rather than a fixed color. Only the palette
                // and edge color depend on the resolved style.
                JupyterMatplotlibStyleForLetsPlot(
                    palette = if (syncedStyle == JETBRAINS_DARK) {
                        JupyterMatplotlibColorsStorage.Palette.JETBRAINS_DARK
                    }
                    else {
                        JupyterMatplotlibColorsStorage.Palette.JETBRAINS_LIGHT
                    },

                    figureBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.editorBackgroundColor,
                    axesBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.editorBackgroundColor,
                    axesEdgeColor = if (syncedStyle == JETBRAINS_DARK) JupyterMatplotlibColorsStorage.WHITE else JupyterMatplotlibColorsStorage.BLACK
                )
            }

            // Figure and axes share one dark background, and the axes edge is white.
            JETBRAINS_DARK -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.JETBRAINS_DARK,

                figureBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.JETBRAINS_DARK,
                axesBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.JETBRAINS_DARK,
                axesEdgeColor = JupyterMatplotlibColorsStorage.WHITE,
            )
            // Only the palette changes; backgrounds, edges, grid and ticks keep their defaults.
            JETBRAINS_LIGHT -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.JETBRAINS_LIGHT,
            )

            // The axes edge uses the axes background color, so the border does not stand out from
            // the plot area. A tick length of 0 is shared with FIVE_THIRTY_EIGHT and the seaborn
            // white and dark variants.
            SEABORN -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN,

                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SEABORN,
                axesEdgeColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SEABORN,
                gridColor = JupyterMatplotlibColorsStorage.WHITE,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SEABORN,
                tickLength = 0,
            )

            // Same pattern as SEABORN, with edge matching background and a white solid grid. It
            // keeps the default tick length, so ticks remain drawn.
            GGPLOT -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.GGPLOT,

                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.GGPLOT,
                axesEdgeColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.GGPLOT,
                gridColor = JupyterMatplotlibColorsStorage.WHITE,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.GGPLOT,
            )

            // A tick label size of 4.0 is larger than SEABORN_PAPER's (3.0) but smaller than
            // FIVE_THIRTY_EIGHT's (6.0).
            CLASSIC -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.CLASSIC,

                figureBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.CLASSIC,
                patchEdgeColor = JupyterMatplotlibColorsStorage.BLACK,
                tickLabelSize = 4.0f,
            )

            // The only branch with a dashed grid, and it gives the axes edge its own color instead
            // of reusing the background.
            BMH -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.BMH,

                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.BMH,
                axesEdgeColor = JupyterMatplotlibColorsStorage.AxesEdgeColor.BMH,
                gridColor = JupyterMatplotlibColorsStorage.GridColor.BMH,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.DASHED,
            )

            // The enum entry is SOLARIZED_LIGHT2 while the storage constants are named
            // SOLARIZE_LIGHT2. The edge again matches the axes background.
            SOLARIZED_LIGHT2 -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SOLARIZE_LIGHT2,

                figureBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.SOLARIZE_LIGHT2,
                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SOLARIZE_LIGHT2,
                axesEdgeColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SOLARIZE_LIGHT2,
                gridColor = JupyterMatplotlibColorsStorage.GridColor.SOLARIZE_LIGHT2,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SOLARIZE_LIGHT2,
            )

            // This has the second-largest tick labels, at 6.0, after SEABORN_POSTER at 8.0. A tick
            // length of 0 hides the ticks.
            FIVE_THIRTY_EIGHT -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.FIVE_THIRTY_EIGHT,

                axesEdgeColor = JupyterMatplotlibColorsStorage.WHITE,
                gridColor = JupyterMatplotlibColorsStorage.GridColor.FIVE_THIRTY_EIGHT,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelSize = 6.0f,
                tickLabelColor = JupyterMatplotlibColorsStorage.BLACK,
                tickLength = 0,
            )

            // The figure background is a literal hex string here rather than a storage constant,
            // so changes in JupyterMatplotlibColorsStorage do not affect it.
            GRAY_SCALE -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.GRAY_SCALE,

                figureBackgroundColor = "#BFBFBF",
            )

            // Black figure and axes with white edges; grid and ticks keep their defaults.
            DARK_BACKGROUND -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.DARK_BACKGROUND,

                figureBackgroundColor = JupyterMatplotlibColorsStorage.BLACK,
                axesBackgroundColor = JupyterMatplotlibColorsStorage.BLACK,
                axesEdgeColor = JupyterMatplotlibColorsStorage.WHITE,
            )


            // Styles that only set the color palette
            SEABORN_PASTEL -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_PASTEL,
            )

            // Like the other palette-only branches, the rest of the settings come from the
            // constructor defaults.
            SEABORN_MUTED -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_MUTED,
            )

            SEABORN_DEEP -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_DEEP,
            )

            SEABORN_DARK_PALETTE -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_DARK_PALETTE,
            )

            SEABORN_COLORBLIND -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_COLORBLIND,
            )

            PETROFF10 -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.PETROFF10,
            )

            TABLEAU_COLORBLIND -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.TABLEAU_COLORBLIND,
            )

            SEABORN_BRIGHT -> JupyterMatplotlibStyleForLetsPlot(
                palette = JupyterMatplotlibColorsStorage.Palette.SEABORN_BRIGHT,
            )


            // Styles that keep the default palette and colors
            SEABORN_WHITE -> JupyterMatplotlibStyleForLetsPlot(tickLength = 0)

            // SEABORN_TALK and SEABORN_NOTEBOOK produce identical settings: every parameter is
            // left at its default.
            SEABORN_TALK -> JupyterMatplotlibStyleForLetsPlot()

            SEABORN_NOTEBOOK -> JupyterMatplotlibStyleForLetsPlot()

            // These two styles differ from the defaults only in tick label size: 8.0 for POSTER
            // and 3.0 for PAPER.
            SEABORN_POSTER -> JupyterMatplotlibStyleForLetsPlot(tickLabelSize = 8.0f)
            // Smallest explicit tick label size of all branches.
            SEABORN_PAPER -> JupyterMatplotlibStyleForLetsPlot(tickLabelSize = 3.0f)


            // The axes edge reuses the grid color, so the border looks like another grid line. No
            // background is set, so the default one applies.
            SEABORN_WHITE_GRID -> JupyterMatplotlibStyleForLetsPlot(
                axesEdgeColor = JupyterMatplotlibColorsStorage.GridColor.SEABORN_WHITE_GRID,
                gridColor = JupyterMatplotlibColorsStorage.GridColor.SEABORN_WHITE_GRID,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SEABORN,
                tickLength = 0,
            )

            // Matches SEABORN_DARK below except that it also draws a white solid grid.
            SEABORN_DARK_GRID -> JupyterMatplotlibStyleForLetsPlot(
                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SEABORN_DARK,
                axesEdgeColor = JupyterMatplotlibColorsStorage.WHITE,
                gridColor = JupyterMatplotlibColorsStorage.WHITE,
                gridLineStyle = JupyterMatplotlibColorsStorage.LineStyle.SOLID,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SEABORN,
                tickLength = 0,
            )

            // Without gridColor or gridLineStyle the grid keeps its defaults, which is the only
            // difference from SEABORN_DARK_GRID.
            SEABORN_DARK -> JupyterMatplotlibStyleForLetsPlot(
                axesBackgroundColor = JupyterMatplotlibColorsStorage.AxesBackgroundColor.SEABORN_DARK,
                axesEdgeColor = JupyterMatplotlibColorsStorage.WHITE,
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SEABORN,
                tickLength = 0,
            )


            // The only branch that sets a nonzero tick length. The others either pass 0 or leave
            // the default.
            SEABORN_TICKS -> JupyterMatplotlibStyleForLetsPlot(
                tickLabelColor = JupyterMatplotlibColorsStorage.TickColor.SEABORN,
                tickLength = 6,
            )
        }
    }
}
