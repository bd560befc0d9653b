/*
 * Builds the Jupyter general settings page with the Kotlin UI DSL. Its controls are bound to
 * properties of the JupyterSettings and NotebookSettings singletons: the framework loads stored
 * values into the controls on reset and writes them back on apply. Several bindings use custom
 * setters that log a usage event before storing the new value. The matplotlib style combo box
 * rebuilds a three-chart preview inside a placeholder whenever its selection changes. apply()
 * snapshots JupyterSettings, lets the base class write every bound control, then hands the before
 * and after states to JupyterSettings.settingsChanged.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterShowExecutionTimeMode
import com.intellij.jupyter.core.editor.settings.JupyterShowInlineValuesSettingMode
import com.intellij.jupyter.core.fus.JupyterFeaturesCollector
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.jupyter.core.jupyter.settings.utils.JupyterSettingsMatplotlibStylePreviewUtils
import com.intellij.jupyter.core.jupyter.variables.common.JupyterVarsCollector
import com.intellij.notebooks.visualization.settings.NotebookSettings
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.listCellRenderer.listCellRenderer

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The localized display name, help topic and configurable id are passed to the base class, which
 * handles reset, modification tracking and apply for the panel returned by createPanel.
 */
class JupyterGeneralSettingsConfigurable :
  BoundSearchableConfigurable(
    JupyterBundle.message("settings.jupyter.general.display.name"),
    JUPYTER_GENERAL_SETTINGS_HELP_TOPIC,
    JUPYTER_DS_SETTINGS_ID
  ) {
  /**
   * Reads JupyterSettings once and captures it in every binding lambda, so all getters and setters
   * below act on that single instance.
   */
  override fun createPanel(): DialogPanel {
    val settings = JupyterSettings.getInstance()
    return panel {
      // Assigned by the inline-values checkbox row and read later by enabledIf on the mode radio
      // group. The checkbox row must therefore be built before that group, or the lateinit read
      // throws.
      lateinit var showInlineValuesApplicator: Cell<JBCheckBox>
      // Declared before the combo box so its onChanged lambda can capture it, even though the
      // placeholder is only created in the row that follows. A change event fired before that
      // assignment would hit an uninitialized lateinit.
      lateinit var matplotlibStylePreviewPlaceholder: Placeholder

      group(JupyterBundle.message("settings.jupyter.general.appearance.group")) {
        row {
          checkBox(JupyterBundle.message("settings.jupyterlab.style.navigation"))
            .bindSelected(settings::useJupyterLabStyleNavigation)
            .comment(JupyterBundle.message("settings.jupyterlab.style.navigation.comment"))
        }

        row {
          checkBox(JupyterBundle.message("settings.show.add.cell.popup"))
            .bindSelected(settings::showAddCellPopUp)
            .comment(JupyterBundle.message("settings.comment.reopen.editor"))
        }

        row {
          checkBox(JupyterBundle.message("settings.show.run.configuration.actions.group"))
            .bindSelected(settings::showRunConfigurationActionsGroup)
            .comment(JupyterBundle.message("settings.show.run.configuration.actions.group.comment"))
        }

        // Binds to NotebookSettings rather than JupyterSettings. This value, like the two toolbar
        // checkboxes below, is therefore not part of the snapshot compared in apply().
        row(JupyterBundle.message("settings.max.output.height.title")){
          val notebookSettings = NotebookSettings.getInstance()
          intTextField().commentRight(JupyterBundle.message("settings.max.output.height.hint")).gap(RightGap.SMALL)
            .bindIntText(notebookSettings::maxOutputHeight)
        }

        row {
          val notebookSettings = NotebookSettings.getInstance()
          checkBox(JupyterBundle.message("settings.show.toolbar.for.selected.cell"))
            .bindSelected(notebookSettings::showToolbarForSelectedCell)
            .comment(JupyterBundle.message("settings.show.toolbar.for.selected.cell.comment"))
        }

        row {
          val notebookSettings = NotebookSettings.getInstance()
          checkBox(JupyterBundle.message("settings.cell.toolbar.sticky.visible"))
            .bindSelected(notebookSettings::cellToolbarStickyVisible)
            .comment(JupyterBundle.message("settings.show.toolbar.sticky.visible.comment"))
        }

        row {
          checkBox(JupyterBundle.message("settings.ascii.coloring.in.error.output"))
            .bindSelected(settings::allowASCIIColoringInErrorOutputs)
        }
      }

      group(JupyterBundle.message("settings.jupyter.general.markdown.group")) {
        // The INDEPENDENT layout keeps this row's field, suffix label and comment from being
        // aligned to the column grid of neighbouring rows.
        row(JupyterBundle.message("settings.markdown.scale.percentage.prefix")) {
          intTextField()
            .gap(RightGap.SMALL)
            .bindIntText(settings::markdownScalePercentage)

          label(JupyterBundle.message("settings.markdown.scale.percentage.suffix"))
          comment(JupyterBundle.message("settings.comment.reopen.editor"))
        }.layout(RowLayout.INDEPENDENT)
        row {
          checkBox(JupyterBundle.message("settings.autorun.markdown"))
            .bindSelected(settings::autoRunMarkdownCellOnFocusLeave)
            .comment(JupyterBundle.message("settings.autorun.markdown.tooltip"))
        }
      }

      group(JupyterBundle.message("settings.matplotlib.styles.group")) {
        row {
          label(JupyterBundle.message("settings.matplotlib.styles.label"))

          // Items come from getApplicableStyles. The bindItem setter on the next line ignores a
          // null selection, so the stored style keeps its previous value.
          comboBox(JupyterMatplotlibStyle.getApplicableStyles(),
                   listCellRenderer {
                     val item = value
                     // A null item renders as an empty string instead of failing.
                     text(item?.displayName ?: "")

                     when (item) {
                       // The synced entry also shows, in grey, the concrete style the current IDE
                       // theme resolves to, so the user can see what it will actually look like.
                       JupyterMatplotlibStyle.SYNCED_WITH_IDE_THEME -> {
                         text(JupyterMatplotlibStyle.getStyleSyncedWithCurrentIdeTheme().displayName) {
                           foreground = greyForeground
                         }
                       }
                       // Attaches a separator carrying the group caption to the SEABORN_WHITE
                       // entry in the drop-down, visually splitting the list at that item.
                       JupyterMatplotlibStyle.SEABORN_WHITE -> {
                          separator {
                            this.text =
                              JupyterBundle.message("settings.matplotlib.styles.group.separator")
                          }
                       }
                       else -> {}
                     }
                   })
            .bindItem(settings::matplotlibStyle) { if (it != null) settings.matplotlibStyle = it }
            .onChanged {
              // Runs on every selection change before anything is applied, so the preview reflects
              // the unsaved choice rather than the stored setting.
              matplotlibStylePreviewPlaceholder.setComponent(createRowWithMatplotlibStylePreviews(it.item))
            }
            .applyToComponent { maximumRowCount = 15 }
        }

        row {
          // The placeholder is created here and immediately filled from the stored style, so the
          // first preview matches the saved setting before any selection change.
          matplotlibStylePreviewPlaceholder = placeholder()
          matplotlibStylePreviewPlaceholder.setComponent(createRowWithMatplotlibStylePreviews(settings.matplotlibStyle))
        }.topGap(TopGap.MEDIUM)
      }

      group(JupyterBundle.message("settings.jupyter.general.variables.group")) {
        row {
          checkBox(JupyterBundle.message("settings.auto.display.variables.tool.window"))
            .bindSelected(settings::autoShowVariablesViewTWOnFirstRun)
            .comment(JupyterBundle.message("settings.auto.display.variables.tool.window.comment"))
        }

        row {
          // Kept in showInlineValuesApplicator to drive enabledIf for the mode radio group. The
          // setter logs the new flag together with the mode as stored at that moment, then stores
          // the flag.
          showInlineValuesApplicator = checkBox(JupyterBundle.message("settings.show.inline.values.in.the.editor"))
            .bindSelected(
              { settings.showInlineValues },
              {
                JupyterVarsCollector.SETTING_CHANGE_EVENT.log(it, settings.showInlineValuesMode)
                settings.showInlineValues = it
              }
            )
        }

        // The radio buttons map to the two JupyterShowInlineValuesSettingMode values and are
        // enabled only while the inline-values checkbox is selected.
        buttonsGroup(indent = true) {
          row {
            radioButton(JupyterBundle.message("settings.show.inline.values.in.the.editor.mode.current.line"),
                        JupyterShowInlineValuesSettingMode.CURRENT_LINE)
            radioButton(JupyterBundle.message("settings.show.inline.values.in.the.editor.mode.entire.notebook"),
                        JupyterShowInlineValuesSettingMode.ENTIRE_NOTEBOOK)
          }
        }.enabledIf(showInlineValuesApplicator.selected).bind(
          {settings.showInlineValuesMode},
          {
            // The mode-change event is logged before the new mode is written, mirroring the
            // checkbox setter above.
            JupyterVarsCollector.MODE_CHANGE_EVENT.log(it)
            settings.showInlineValuesMode = it
          }
        )
      }

      group(JupyterBundle.message("settings.jupyter.general.execution.group")) {
        row {
          // The checkbox cell is kept so the seconds field can be enabled only while it is
          // selected. Its setter reports the new flag with the stored duration widened to Long,
          // then stores the flag.
          val enableNotification =
            checkBox(JupyterBundle.message("settings.notify.after.execution.prefix"))
              .bindSelected(
                { settings.notifyCellExecution },
                { newValue ->
                  JupyterFeaturesCollector.onCellFinishedNotificationSettingChanged(
                    newValue,
                    settings.cellNotificationTimeSec.toLong()
                  )
                  settings.notifyCellExecution = newValue
                })
              .gap(RightGap.SMALL)
          // The setter reports the duration first, then stores it. For example, entering 30 logs
          // 30L and then sets cellNotificationTimeSec to 30.
          intTextField()
            .bindIntText(
              { settings.cellNotificationTimeSec },
              { newValue ->
                JupyterFeaturesCollector.onCellFinishedNotificationDurationChanged(newValue.toLong())
                settings.cellNotificationTimeSec = newValue
              })
            .enabledIf(enableNotification.selected)
            .gap(RightGap.SMALL)
          label(JupyterBundle.message("settings.notify.after.execution.suffix"))
            .gap(RightGap.SMALL)
        }.layout(RowLayout.INDEPENDENT)

        row {
          checkBox(JupyterBundle.message("settings.show.timestamp.on.execution.label"))
            .bindSelected(settings::showExecutionTimeOnExecutionLabel)
        }

        // Each radio button stands for one JupyterShowExecutionTimeMode value: EXACT, COMPACT or
        // HIDDEN. Unlike the inline-values mode, this binding writes straight through without
        // logging.
        buttonsGroup(JupyterBundle.message("settings.execution.time.mode.title"), indent = true) {
          row {
            radioButton(JupyterBundle.message("settings.execution.time.mode.detailed"), JupyterShowExecutionTimeMode.EXACT)
            radioButton(JupyterBundle.message("settings.execution.time.mode.compact"), JupyterShowExecutionTimeMode.COMPACT)
            radioButton(JupyterBundle.message("settings.execution.time.mode.hidden"), JupyterShowExecutionTimeMode.HIDDEN)
          }
        }.bind({settings.executionTimeShowMode}, {settings.executionTimeShowMode = it})

        row {
          checkBox(JupyterBundle.message("settings.include.source.roots.to.python.path.label"))
            .bindSelected(settings::includeSourceRootsToPythonPath)
        }
      }

      group(JupyterBundle.message("settings.jupyter.general.other.group")) {
        row {
          checkBox(JupyterBundle.message("settings.remote.jupyter.variable.view"))
            .bindSelected(settings::uploadLibsToRemoteServer)
            .comment(JupyterBundle.message("settings.remote.jupyter.variable.view.tooltip"))
        }
      }
    }
  }

  /**
   * Returns a new panel on every call, with the bar chart on the west, the pie chart in the centre
   * and the curve chart on the east. The caller places it into the placeholder, replacing the
   * previous preview.
   */
  private fun createRowWithMatplotlibStylePreviews(style: JupyterMatplotlibStyle): JComponent {
    val container = JPanel(BorderLayout())
    container.add(JupyterSettingsMatplotlibStylePreviewUtils.createBarsChart(style), BorderLayout.WEST)
    container.add(JupyterSettingsMatplotlibStylePreviewUtils.createPieChart(style), BorderLayout.CENTER)
    container.add(JupyterSettingsMatplotlibStylePreviewUtils.createCurvesChart(style), BorderLayout.EAST)
    return container
  }

  // Reports the settings state from before and after applying the panel
  override fun apply() {
    // The copy must be taken before super.apply() runs the bound setters. Otherwise the previous
    // and new arguments would both reflect the already-updated settings.
    val prevJupyterSettings = JupyterSettings.getInstance().clone()
    super.apply()
    JupyterSettings.settingsChanged(prevJupyterSettings, JupyterSettings.getInstance())
  }

  companion object {
    /**
     * The configurable id and help topic passed to the base-class constructor above.
     */
    private const val JUPYTER_DS_SETTINGS_ID = "jupyter.general.settings"
    private const val JUPYTER_GENERAL_SETTINGS_HELP_TOPIC = "reference.settings.jupyter"
  }
}
