/*
 * Checks the Jupyter settings pages as the settings dialog uses them. The general page and the VCS
 * page are created from their registered configurable extensions, and their fields are edited
 * through labelled components. apply, reset and isModified are then checked against
 * JupyterSettings, NotebookSettings, the changes published on the settings topic, and the logged
 * events. The last test checks that values set in one fixture are still there in the next. All
 * page work runs on the EDT.
 */
package com.intellij.jupyter.core.settings

import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.editor.settings.JUPYTER_SETTINGS_TOPIC
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterSettingsChangeListener
import com.intellij.jupyter.core.editor.settings.JupyterShowInlineValuesSettingMode
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibColorsStorage
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.notebooks.visualization.settings.NotebookSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.DialogPanel
import org.jetbrains.letsPlot.batik.plot.component.DefaultPlotComponentProviderBatik.PlotComponent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.text.JTextComponent

class JupyterSettingsPagesTest {
  @TempDir
  lateinit var dir: Path

  private fun fixture() = NotebookFixture(dir, "n.ipynb", NotebookFixture.notebook("kotlin", "code" to "val x = 1"))

  /** Opens the configurable registered under [id], as the settings dialog does. */
  private fun page(id: String): Configurable {
    // Picks the extension whose point name ends in Configurable and whose id matches. first throws
    // when none is registered.
    val ep = ApplicationManager.descriptors.extensions.first { it.pointName.endsWith("Configurable") && it.attributes["id"] == id }
    // reset loads the current settings into the page before its fields are read.
    return (ApplicationManager.getApplication().instantiate(Class.forName(ep.implementationClass)) as Configurable).also { it.reset() }
  }

  /**
   * Returns the component labelled with the bundle message for key plus suffix. Edits made through
   * one call are applied through later calls, so createComponent has to return the same panel each
   * time.
   */
  private fun Configurable.field(key: String, suffix: String = "") =
    (createComponent() as DialogPanel).labelledComponents.first { it.first == JupyterBundle.message(key) + suffix }.second

  /**
   * Records each before and after pair published on the settings topic from this point on.
   */
  private fun changes(): MutableList<Pair<JupyterSettings, JupyterSettings>> = mutableListOf<Pair<JupyterSettings, JupyterSettings>>().also { list ->
    ApplicationManager.getApplication().messageBus.connect().subscribe(JUPYTER_SETTINGS_TOPIC, JupyterSettingsChangeListener { b, a -> list += b to a })
  }

  @Test
  fun `general page applies, publishes, logs and resets its fields, and previews the chosen plot style`() = fixture().use { f ->
    f.edt {
      val page = page("jupyter.general.settings")
      val changes = changes()
      val settings = JupyterSettings.getInstance()
      assertFalse(page.isModified())
      (page.field("settings.markdown.scale.percentage.prefix") as JTextComponent).text = "150"
      (page.field("settings.show.inline.values.in.the.editor") as AbstractButton).isSelected = false
      (page.field("settings.show.inline.values.in.the.editor.mode.entire.notebook") as AbstractButton).isSelected = true
      (page.field("settings.max.output.height.title") as JTextComponent).text = "300"
      (page.field("settings.matplotlib.styles.label") as JComboBox<*>).selectedItem = JupyterMatplotlibStyle.BMH
      // Walks the component tree one level at a time, replacing each level by its children, and
      // stops at an empty level.
      val previews = generateSequence(listOf<Component>(page.createComponent()!!)) { l -> l.flatMap { (it as? Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
        .flatten().filterIsInstance<PlotComponent>().toList()
      assertEquals(3, previews.size)
      // Every preview maps c1 to c10 onto the BMH palette, wrapping with (i - 1) mod palette size,
      // so c1 takes the first colour.
      assertTrue(previews.all { p -> (p.spec["scales"] as List<*>).any { (it as Map<*, *>)["values"] == (1..10).associate { "c$it" to JupyterMatplotlibColorsStorage.Palette.BMH[(it - 1) % JupyterMatplotlibColorsStorage.Palette.BMH.size] } } })
      assertTrue(page.isModified())
      // The index of the first event that apply logs.
      val logged = LoggedEvents.events.size
      page.apply()
      assertEquals(150, settings.markdownScalePercentage)
      assertFalse(settings.showInlineValues)
      assertEquals(JupyterShowInlineValuesSettingMode.ENTIRE_NOTEBOOK, settings.showInlineValuesMode)
      assertEquals(JupyterMatplotlibStyle.BMH, settings.matplotlibStyle)
      assertEquals(300, NotebookSettings.getInstance().maxOutputHeight)
      // A single change is published, with the scale going from 100 to 150.
      assertEquals(listOf(100 to 150), changes.map { (b, a) -> b.markdownScalePercentage to a.markdownScalePercentage })
      assertEquals(listOf("jupyter.vars.inline.setting.change", "jupyter.vars.inline.mode.change"), LoggedEvents.events.drop(logged).map { it.eventId })
      // The first event still carries the old mode, CURRENT_LINE, as modeOnEnable, so it is logged
      // before the mode change.
      assertEquals(mapOf("enabled" to false, "modeOnEnable" to JupyterShowInlineValuesSettingMode.CURRENT_LINE), LoggedEvents.events[logged].data)
      assertFalse(page.isModified())

      (page.field("settings.notify.after.execution.prefix", " value") as JTextComponent).text = "5"
      assertTrue(page.isModified())
      page.reset()
      // reset restores the stored value, 60.
      assertEquals("60", (page.field("settings.notify.after.execution.prefix", " value") as JTextComponent).text)
      assertFalse(page.isModified())
    }
  }

  @Test
  fun `vcs page applies the commit options to the real settings and publishes them`() = fixture().use { f ->
    f.edt {
      val page = page("jupyter.settings.vcs")
      val changes = changes()
      val settings = JupyterSettings.getInstance()
      (page.field("settings.commit.ask.commit.without.output.label", " value") as JTextComponent).text = "25"
      (page.field("settings.commit.ask.commit.without.output.always.clear.label") as AbstractButton).isSelected = true
      page.apply()
      assertEquals(25, settings.commitWithoutOutputsIfSizeMore)
      assertTrue(settings.alwaysClearNotebookOutputs)
      // Always clearing outputs switches off the confirmation by size.
      assertFalse(settings.askConfirmationCommitWithoutOutputsIfSizeMore)
      // The one published change moves alwaysClearNotebookOutputs from false to true.
      assertEquals(listOf(false to true), changes.map { (b, a) -> b.alwaysClearNotebookOutputs to a.alwaysClearNotebookOutputs })

      (page.field("settings.commit.without.output.clear.notebooks.outputs") as AbstractButton).isSelected = false
      page.reset()
      // reset checks the clear outputs box again, and the always clear box keeps the value that
      // was applied.
      assertTrue((page.field("settings.commit.without.output.clear.notebooks.outputs") as AbstractButton).isSelected)
      assertTrue((page.field("settings.commit.ask.commit.without.output.always.clear.label") as AbstractButton).isSelected)
    }
  }

  @Test
  fun `settings persist across a restart`() {
    // Values set here must be stored when this fixture closes, so the next fixture can read them.
    fixture().use {
      JupyterSettings.getInstance().apply { markdownScalePercentage = 120; matplotlibStyle = JupyterMatplotlibStyle.GGPLOT }
      NotebookSettings.getInstance().cellToolbarStickyVisible = false
    }
    fixture().use {
      assertEquals(120, JupyterSettings.getInstance().markdownScalePercentage)
      assertEquals(JupyterMatplotlibStyle.GGPLOT, JupyterSettings.getInstance().matplotlibStyle)
      assertFalse(NotebookSettings.getInstance().cellToolbarStickyVisible)
      // A value left untouched keeps its default, true.
      assertTrue(JupyterSettings.getInstance().showAddCellPopUp)
    }
  }
}
