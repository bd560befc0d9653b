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
     * Each display name is looked up from the bundle once, when the enum class is initialised, so
     * a locale change made later is not reflected here.
     */
    MATPLOTLIB_DEFAULT(JupyterBundle.message("settings.matplotlib.styles.matplotlib.default")),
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
            // The returned list keeps declaration order, with SYNCED_WITH_IDE_THEME as the only
            // entry that can be removed.
            val allStyles = JupyterMatplotlibStyle.entries
            val currentTheme = LafManager.getInstance().currentUIThemeLookAndFeel
            // A null current theme counts as not from IntelliJ, so SYNCED_WITH_IDE_THEME is hidden
            // when no theme is available.
            val isFromIntellij = currentTheme?.let { !isThemeFromPlugin(it) } ?: false
            return if (isFromIntellij) {
                allStyles
            }
            else {
                allStyles.filter { it != SYNCED_WITH_IDE_THEME }
            }
        }

        /**
         * Resolves SYNCED_WITH_IDE_THEME to a concrete style. The result is always
         * JETBRAINS_LIGHT, JETBRAINS_DARK or MATPLOTLIB_DEFAULT.
         */
        internal fun getStyleSyncedWithCurrentIdeTheme(): JupyterMatplotlibStyle {
            // With no current theme, there is nothing to sync with, so the plain Matplotlib
            // default is used.
            val currentTheme = LafManager.getInstance().currentUIThemeLookAndFeel ?: return MATPLOTLIB_DEFAULT
            // The author is checked before the name, so a theme by any other author falls back to
            // the default even if it is called "Dark" or "Light".
            if (currentTheme.author != "JetBrains") return MATPLOTLIB_DEFAULT
            // Names are matched exactly and are case-sensitive. Any JetBrains theme not listed
            // here falls back to MATPLOTLIB_DEFAULT.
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

    internal fun getStyleColors(): JupyterMatplotlibStyleForLetsPlot {
        // This `when` has no else branch, so adding an enum entry will not compile until a mapping
        // is added here.
        return when (this) {
            MATPLOTLIB_DEFAULT -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.MATPLOTLIB_DEFAULT,
            )

            // The theme is read on every call, so the colours follow the IDE theme that is active
            // at that moment.
            SYNCED_WITH_IDE_THEME -> {
                val syncedStyle = getStyleSyncedWithCurrentIdeTheme()
                JupyterMatplotlibStyleForLetsPlot(
                    colorPalette = if (syncedStyle == JETBRAINS_DARK) {
                        JupyterMatplotlibColorsStorage.Palette.JETBRAINS_DARK
                    }
                    else {
                        JupyterMatplotlibColorsStorage.Palette.JETBRAINS_LIGHT
                    },

                    backgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.editorBackgroundColor,
                    figureBackgroundColor = JupyterMatplotlibColorsStorage.FigureBackgroundColor.editorBackgroundColor,
                    plotBackgroundColor = if (syncedStyle == JETBRAINS_DARK) "#FFFFFF" else "#000000"
                )
            }

            // This uses fixed colours, unlike SYNCED_WITH_IDE_THEME, which takes its background
            // from the editor.
            JETBRAINS_DARK -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.JETBRAINS_DARK,

                backgroundColor = "#191A1C",
                figureBackgroundColor = "#191A1C",
                plotBackgroundColor = "#FFFFFF",
            )
            // Only the palette is set here, and every other property keeps the default from
            // JupyterMatplotlibStyleForLetsPlot.
            JETBRAINS_LIGHT -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.JETBRAINS_LIGHT,
            )

            // Figure and plot share one background colour, so the white solid frame is what
            // separates the plot area.
            SEABORN -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN,

                figureBackgroundColor = "#EAEAF2",
                plotBackgroundColor = "#EAEAF2",
                plotFrameColor = "#FFFFFF",
                plotFrameStyle = "solid",
                textColor = "#262626",
                tickLength = 0,
            )

            GGPLOT -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.GGPLOT,

                figureBackgroundColor = "#E5E5E5",
                plotBackgroundColor = "#E5E5E5",
                plotFrameColor = "#FFFFFF",
                plotFrameStyle = "solid",
                textColor = "#555555",
            )

            // A stroke width of 4.0 gives a heavier frame than SEABORN_PAPER (3.0) but a lighter
            // one than FIVE_THIRTY_EIGHT (6.0).
            CLASSIC -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.CLASSIC,

                backgroundColor = "#BFBFBF",
                axisLineColor = "#000000",
                plotFrameStrokeWidth = 4.0f,
            )

            BMH -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.BMH,

                figureBackgroundColor = "#F0F0F0",
                plotBackgroundColor = "#BCBCBC",
                plotFrameColor = "#B2B2B2",
                plotFrameStyle = "dashed",
            )

            // Here the outer background, "#FDF6E3", differs from the figure and plot background,
            // "#EEE8D5". The frame reuses the outer colour.
            SOLARIZED_LIGHT2 -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SOLARIZE_LIGHT2,

                backgroundColor = "#FDF6E3",
                figureBackgroundColor = "#EEE8D5",
                plotBackgroundColor = "#EEE8D5",
                plotFrameColor = "#FDF6E3",
                plotFrameStyle = "solid",
                textColor = "#657b83",
            )

            // This has the second-thickest frame, at 6.0, after SEABORN_POSTER at 8.0. A tick
            // length of 0 hides the ticks.
            FIVE_THIRTY_EIGHT -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.FIVE_THIRTY_EIGHT,

                plotBackgroundColor = "#FFFFFF",
                plotFrameColor = "#CBCBCB",
                plotFrameStyle = "solid",
                plotFrameStrokeWidth = 6.0f,
                textColor = "#000000",
                tickLength = 0,
            )

            GRAY_SCALE -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.GRAY_SCALE,

                backgroundColor = "#BFBFBF",
            )

            // Black backgrounds are paired with a white plot background, the same pattern as
            // JETBRAINS_DARK.
            DARK_BACKGROUND -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.DARK_BACKGROUND,

                backgroundColor = "#000000",
                figureBackgroundColor = "#000000",
                plotBackgroundColor = "#FFFFFF",
            )


            // Styles that only set the color palette
            SEABORN_PASTEL -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_PASTEL,
            )

            SEABORN_MUTED -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_MUTED,
            )

            SEABORN_DEEP -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_DEEP,
            )

            SEABORN_DARK_PALETTE -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_DARK_PALETTE,
            )

            SEABORN_COLORBLIND -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_COLORBLIND,
            )

            PETROFF10 -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.PETROFF10,
            )

            TABLEAU_COLORBLIND -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.TABLEAU_COLORBLIND,
            )

            SEABORN_BRIGHT -> JupyterMatplotlibStyleForLetsPlot(
                colorPalette = JupyterMatplotlibColorsStorage.Palette.SEABORN_BRIGHT,
            )


            // Styles that keep the default palette and colors
            SEABORN_WHITE -> JupyterMatplotlibStyleForLetsPlot(tickLength = 0)

            // SEABORN_TALK and SEABORN_NOTEBOOK use the constructor with no arguments, so they
            // produce identical output.
            SEABORN_TALK -> JupyterMatplotlibStyleForLetsPlot()

            SEABORN_NOTEBOOK -> JupyterMatplotlibStyleForLetsPlot()

            // These two styles differ from the defaults only in frame stroke width: 8.0 for POSTER
            // and 3.0 for PAPER.
            SEABORN_POSTER -> JupyterMatplotlibStyleForLetsPlot(plotFrameStrokeWidth = 8.0f)
            SEABORN_PAPER -> JupyterMatplotlibStyleForLetsPlot(plotFrameStrokeWidth = 3.0f)


            SEABORN_WHITE_GRID -> JupyterMatplotlibStyleForLetsPlot(
                plotBackgroundColor = "#CCCCCC",
                plotFrameColor = "#CCCCCC",
                plotFrameStyle = "solid",
                textColor = "#262626",
                tickLength = 0,
            )

            // This has the same colours as SEABORN_DARK but also draws a solid white frame.
            SEABORN_DARK_GRID -> JupyterMatplotlibStyleForLetsPlot(
                figureBackgroundColor = "#EAEAF2",
                plotBackgroundColor = "#FFFFFF",
                plotFrameColor = "#FFFFFF",
                plotFrameStyle = "solid",
                textColor = "#262626",
                tickLength = 0,
            )

            SEABORN_DARK -> JupyterMatplotlibStyleForLetsPlot(
                figureBackgroundColor = "#EAEAF2",
                plotBackgroundColor = "#FFFFFF",
                textColor = "#262626",
                tickLength = 0,
            )


            // This is the only style that sets a non-zero tick length, which keeps ticks visible
            // while other seaborn styles hide them.
            SEABORN_TICKS -> JupyterMatplotlibStyleForLetsPlot(
                textColor = "#262626",
                tickLength = 6,
            )
        }
    }
}
