/*
 * Builds the settings page for clearing notebook outputs on commit, and on apply reports both the
 * old and the new JupyterSettings. Each control in the panel is bound to a JupyterSettings
 * property. Apply snapshots the settings, lets the base class write the bound values, then passes
 * both states to settingsChanged.
 */
package com.intellij.jupyter.core.jupyter.settings.ui

import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected

class JupyterVCSSettingsConfigurable : BoundSearchableConfigurable(JupyterBundle.message("settings.jupyter.vcs.display.name"),
                                                                   JUPYTER_VCS_SETTINGS_HELP_TOPIC, JUPYTER_VCS_SETTINGS_ID) {

  override fun createPanel(): DialogPanel {
    val settings = JupyterSettings.getInstance()

    return panel {
      // Declared lateinit because it is set inside the first row's builder and read later by
      // enabledIf on the buttons group, so that row must stay above the group.
      lateinit var checkBox: Cell<JBCheckBox>
      row {
        checkBox = checkBox(JupyterBundle.message("settings.commit.without.output.clear.notebooks.outputs"))
          .bindSelected(settings::clearNotebooksWithoutOutputs)
      }
      indent {
        // While the checkbox is cleared, both radio buttons and the size field are disabled.
        buttonsGroup {
          row {
            val enableOption = radioButton(JupyterBundle.message("settings.commit.ask.commit.without.output.label"))
              .bindSelected(settings::askConfirmationCommitWithoutOutputsIfSizeMore)

            // The size threshold can be edited only while the ask-confirmation radio button is
            // selected.
            intTextField()
              .bindIntText(settings::commitWithoutOutputsIfSizeMore)
              .gap(RightGap.SMALL)
              .enabledIf(enableOption.selected)

            label(JupyterBundle.message("settings.commit.ask.commit.without.output.suffix"))
          }
          row {
            radioButton(JupyterBundle.message("settings.commit.ask.commit.without.output.always.clear.label"))
              .bindSelected(settings::alwaysClearNotebookOutputs)
          }
        }.enabledIf(checkBox.selected)
      }
    }
  }

  override fun apply() {
    // The clone must be taken before super.apply writes the panel's values into the settings;
    // taken afterwards, it would match the new state.
    val previousJupyterSettings: JupyterSettings = JupyterSettings.getInstance().clone()
    super.apply()
    JupyterSettings.settingsChanged(previousJupyterSettings, JupyterSettings.getInstance())
  }

  companion object {
    private const val JUPYTER_VCS_SETTINGS_ID = "jupyter.settings.vcs"
    private const val JUPYTER_VCS_SETTINGS_HELP_TOPIC = "reference.jupyter.vcs"
  }
}
