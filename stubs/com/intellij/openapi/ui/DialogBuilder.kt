// Stand-in for the host IDE's dialog builder, so that the plug-in runs outside the IDE (answered like [DialogWrapper]).
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Action
import javax.swing.JComponent

class DialogBuilder(project: Project? = null) {
  private var center: JComponent? = null
  private var okOperation: Runnable? = null
  private var cancelOperation: Runnable? = null
  private val actions = mutableListOf<Action>()

  val dialogWrapper: DialogWrapper = object : DialogWrapper(project) {
    override fun createCenterPanel(): JComponent? = center

    override fun createActions(): List<Action> = actions

    override fun doOKAction() {
      okOperation?.run() ?: super.doOKAction()
    }

    override fun doCancelAction() {
      cancelOperation?.run() ?: super.doCancelAction()
    }
  }

  fun centerPanel(component: JComponent): DialogBuilder = apply { center = component }
  fun setCenterPanel(component: JComponent) { center = component }
  fun title(title: String): DialogBuilder = apply { dialogWrapper.title = title }
  fun setTitle(title: String) { dialogWrapper.title = title }
  fun dimensionKey(key: String): DialogBuilder = this
  /**
   * In the IDE this adds an OK button, but here it does nothing, as the headless dialog always
   * offers OK and Cancel; dimensionKey and showModal's flag are ignored too.
   */
  fun addOkAction() = Unit
  fun addAction(action: Action) { actions += action }
  fun setOkOperation(runnable: Runnable) { okOperation = runnable }
  fun setCancelOperation(runnable: Runnable) { cancelOperation = runnable }

  /** Shows the dialog; returns its exit code. */
  fun show(): Int {
    dialogWrapper.show()
    return dialogWrapper.exitCode
  }

  fun showModal(modal: Boolean) { show() }

  fun showAndGet(): Boolean = show() == DialogWrapper.OK_EXIT_CODE
}
