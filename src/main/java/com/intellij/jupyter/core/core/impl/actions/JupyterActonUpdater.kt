package com.intellij.jupyter.core.core.impl.actions

import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.notebooks.ui.editor.actions.JupyterEditorAction
import com.intellij.openapi.actionSystem.AnActionEvent

typealias JupyterActionProvider = (JupyterEditorAction, AnActionEvent) -> Boolean

/**
 * Sets an action's presentation from providers: enabled when every enabled and enabled-and-visible
 * provider agrees, visible when every visible and enabled-and-visible provider agrees; visual
 * customizers run after. Immutable: [derive] makes a copy with more rules.
 */
class JupyterActonUpdater private constructor(
  private val enabledProviders: List<JupyterActionProvider>,
  private val visibleProviders: List<JupyterActionProvider>,
  private val visualCustomizers: List<(JupyterEditorAction, AnActionEvent) -> Unit>,
) {
  /**
   * True when there are no providers; they are called in order and stop at the first false.
   */
  fun isEnabled(action: JupyterEditorAction, event: AnActionEvent): Boolean = enabledProviders.all { it(action, event) }

  fun isVisible(action: JupyterEditorAction, event: AnActionEvent): Boolean = visibleProviders.all { it(action, event) }

  /** Sets enabled and visible, runs the customizers, then [after]. */
  fun update(action: JupyterEditorAction, event: AnActionEvent, after: () -> Unit = {}) {
    // Enabled and visible are set before the customizers run, so a customizer sees them and can
    // override them.
    event.presentation.isEnabled = isEnabled(action, event)
    event.presentation.isVisible = isVisible(action, event)
    visualCustomizers.forEach { it(action, event) }
    after()
  }

  /**
   * The lists are copied, so this updater keeps its rules; new rules come after the inherited
   * ones, and all of them must hold.
   */
  fun derive(configure: Builder.() -> Unit): JupyterActonUpdater =
    Builder(enabledProviders.toMutableList(), visibleProviders.toMutableList(), visualCustomizers.toMutableList()).apply(configure).build()

  class Builder internal constructor(
    private val enabled: MutableList<JupyterActionProvider> = mutableListOf(),
    private val visible: MutableList<JupyterActionProvider> = mutableListOf(),
    private val customizers: MutableList<(JupyterEditorAction, AnActionEvent) -> Unit> = mutableListOf(),
  ) {
    fun addEnabledProvider(provider: JupyterActionProvider): Builder = apply { enabled.add(provider) }

    fun addVisibleProvider(provider: JupyterActionProvider): Builder = apply { visible.add(provider) }

    // The same provider goes into both lists, so it is called once by isEnabled and again by
    // isVisible.
    fun addEnabledAndVisibleProvider(provider: JupyterActionProvider): Builder = apply {
      enabled.add(provider)
      visible.add(provider)
    }

    fun addVisualCustomizer(customizer: (JupyterEditorAction, AnActionEvent) -> Unit): Builder = apply { customizers.add(customizer) }

    // Copies the lists, so later calls on the builder do not change an updater already built.
    fun build(): JupyterActonUpdater = JupyterActonUpdater(enabled.toList(), visible.toList(), customizers.toList())
  }

  companion object {
    /** The shared rule: the event comes from a project and a Jupyter notebook. */
    internal val shared: JupyterActonUpdater = Builder().addEnabledAndVisibleProvider { _, event ->
      event.project != null && JupyterHelper.getJupyterFile(event.dataContext) != null
    }.build()
  }
}

/** The updater every Jupyter editor action starts from; actions [JupyterActonUpdater.derive] their own. */
fun getJupyterActionUpdater(): JupyterActonUpdater = JupyterActonUpdater.shared
