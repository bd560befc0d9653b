/*
 * Application-wide Jupyter editor settings, persisted to jupyter-ds-settings.xml. The platform
 * serializes the instance returned by getState, and loadState or noStateLoaded copy values onto
 * this same object. clone produces a detached copy with the same values. settingsChanged publishes
 * a before/after pair on JUPYTER_SETTINGS_TOPIC, and markdownRenderMode is computed on every read
 * instead of being stored in a field.
 */
package com.intellij.jupyter.core.editor.settings

import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = JupyterSettings.COMPONENT_NAME,
       storages = [Storage("jupyter-ds-settings.xml")],
       category = SettingsCategory.UI)
class JupyterSettings : PersistentStateComponent<JupyterSettings>, Cloneable {
  var clearNotebooksWithoutOutputs: Boolean = true
  var alwaysClearNotebookOutputs: Boolean = false
  /**
   * This property has no field of its own and is the inverse of alwaysClearNotebookOutputs, so
   * assigning true sets that flag to false.
   */
  var askConfirmationCommitWithoutOutputsIfSizeMore: Boolean
    get() = !alwaysClearNotebookOutputs
    set(value) {
      alwaysClearNotebookOutputs = !value
    }
  var commitWithoutOutputsIfSizeMore = 10
  var showInlineValues = true
  var showInlineValuesMode = JupyterShowInlineValuesSettingMode.CURRENT_LINE
  var showRunConfigurationActionsGroup = false
  var showPythonCellsInStructureMode = JupyterStructureShowPythonCellsMode.ALL
  var showHeadingNumbersInStructureMode = JupyterStructureShowHeadingNumbersMode.MARKDOWN_ONLY
  var showAddCellPopUp = true
  var markdownScalePercentage = 100
  var notifyCellExecution = true
  var cellNotificationTimeSec = 60
  var autoShowVariablesViewTWOnFirstRun = true
  var autoRunMarkdownCellOnFocusLeave = true
  var matplotlibStyle = JupyterMatplotlibStyle.SYNCED_WITH_IDE_THEME
  var uploadLibsToRemoteServer = true
  var executionTimeShowMode = JupyterShowExecutionTimeMode.COMPACT
  var showExecutionTimeOnExecutionLabel = false
  var includeSourceRootsToPythonPath = true
  var allowASCIIColoringInErrorOutputs = false
  var useJupyterLabStyleNavigation = false
  var debuggerStepIntoMode = JupyterDebuggerStepIntoMode.EVERYWHERE

  /**
   * When JCEF is unsupported the SWING mode is forced regardless of the registry; otherwise the
   * registry option's selected value chooses the mode.
   */
  val markdownRenderMode: JupyterDSettingsMarkdownRenderMode
    get() = if (!JBCefApp.isSupported()) JupyterDSettingsMarkdownRenderMode.SWING
    else JupyterDSettingsMarkdownRenderMode.getByValue(Registry.get("jupyter.editor.markdown.render.mode").selectedOption)

  /**
   * Returning this object lets the serializer read the live fields directly.
   */
  override fun getState(): JupyterSettings = this

  /**
   * Values are copied onto this instance instead of replacing it, so callers already holding
   * getInstance() see the loaded values.
   */
  override fun loadState(state: JupyterSettings) = XmlSerializerUtil.copyBean(state, this)

  public override fun clone(): JupyterSettings {
    val clone = JupyterSettings()
    // Each property value is copied from this instance into the fresh one.
    XmlSerializerUtil.copyBean(this, clone)
    return clone
  }

  override fun noStateLoaded() {
    // With nothing stored, every field is reset to the defaults of a freshly constructed instance.
    loadState(JupyterSettings())
  }

  companion object {
    fun getInstance(): JupyterSettings = service()

    fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
      // syncPublisher calls the topic's listeners on the calling thread before this method
      // returns.
      ApplicationManager.getApplication().messageBus.syncPublisher(JUPYTER_SETTINGS_TOPIC).settingsChanged(before, after)
    }

    const val COMPONENT_NAME = "JupyterDSSettings"
  }
}
