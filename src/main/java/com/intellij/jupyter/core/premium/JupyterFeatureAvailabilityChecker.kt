package com.intellij.jupyter.core.premium

import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.PlatformUtils

/**
 * True on any frontend, in the listed paid IDEs, or under unit tests; the first matching check
 * ends evaluation.
 */
internal fun isJupyterPermittingEnvironment(): Boolean {
  return IdeProductMode.isFrontend()
         || PlatformUtils.isIdeaUltimate()
         || PlatformUtils.isPyCharmPro()
         || PlatformUtils.isDataSpell()
         || ApplicationManager.getApplication().isUnitTestMode
}

internal fun isCommunityOrFreeTier(): Boolean {
  return PlatformUtils.isCommunityEdition()
}

// Notebook languages permitted in every environment; kept as a property so the set is built only once
private val notebookLanguagesAvailableEverywhere = setOf("kotlin")

internal fun JupyterFeatureAvailabilityContext.isPermittedLanguage(): Boolean {
  // A notebook with no language info yields null, which is never in the set, so the result is
  // false; names are lowercased, so "Kotlin" and "KOTLIN" both match.
  val languageId = editor.notebookOrNull?.languageInfo?.name?.lowercase()
  return languageId in notebookLanguagesAvailableEverywhere
}

/**
 * Builds a new checker and context on every access, so callers see the editor's current notebook
 * state.
 */
val Editor.jupyterFeatureAvailabilityChecker: JupyterFearureAvailabilityInfoProvider
  get() = JupyterFeatureAvailabilityChecker(
    JupyterFeatureAvailabilityContext(this))

/**
 * Editing is allowed in a permitting environment, for a language available everywhere, or in a community or
 * free tier with a paid licence; otherwise the notebook is view-only and a panel says so.
 */
class JupyterFeatureAvailabilityChecker(private val context: JupyterFeatureAvailabilityContext) : JupyterFearureAvailabilityInfoProvider {
  override val isViewOnly: Boolean
    get() = !(isJupyterPermittingEnvironment() || context.isPermittedLanguage() || isCommunityOrFreeTier() && JupyterLicence.isPaidVersion())

  override fun createNotificationPanel(fileEditor: JupyterFileEditor): EditorNotificationPanel? {
    if (!isViewOnly) return null
    return EditorNotificationPanel(EditorNotificationPanel.Status.Promo).apply {
      setText(JupyterBundle.message("jupyter.view.only.notification"))
    }
  }
}
