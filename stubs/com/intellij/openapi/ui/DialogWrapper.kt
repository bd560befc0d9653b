// Stand-in for the host IDE's dialog, so that the plug-in runs outside the IDE: showing it records its title and takes the next queued answer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.Container
import javax.swing.Action
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.text.JTextComponent

/**
 * Headless: [show] builds the centre panel, then the next answer of [DialogAnswers] is typed into the first
 * text field (or picks the combo box item shown as it) and OK is pressed; no answer, "cancel" or "no" cancels.
 * An answer that names one of the dialog's own buttons ([createActions]) presses it, and the dialog is closed.
 */
abstract class DialogWrapper(val project: Project?, canBeParent: Boolean = true) {
  constructor(canBeParent: Boolean) : this(null, canBeParent)

  var title: String = ""
  var exitCode: Int = CANCEL_EXIT_CODE
    private set
  var isOK: Boolean = false
    private set
  var isDisposed: Boolean = false
    private set
  private var centerPanel: JComponent? = null

  protected open fun init() {
    if (centerPanel == null) centerPanel = createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent?

  /** The buttons besides OK and Cancel. */
  protected open fun createActions(): List<Action> = emptyList()

  open fun getPreferredFocusedComponent(): JComponent? = null

  /** Shows the dialog and returns whether OK closed it. */
  fun showAndGet(): Boolean {
    show()
    return isOK
  }

  open fun show() {
    init()
    DialogAnswers.shown(listOfNotNull(title, centerPanel?.let(::firstLabel)).joinToString(": "))
    val answer = DialogAnswers.poll()
    if (DialogAnswers.isCancel(answer)) return doCancelAction()
    createActions().firstOrNull { it.getValue(Action.NAME) == answer }?.let { it.actionPerformed(null); return doCancelAction() }
    if (!DialogAnswers.isPlainAccept(answer!!)) centerPanel?.let { enterAnswer(it, answer) }
    // OK goes straight to doOKAction, so no validation runs here; the IDE's OK button validates
    // the fields first.
    doOKAction()
  }

  protected open fun doOKAction() {
    (centerPanel as? DialogPanel)?.apply()
    close(OK_EXIT_CODE)
  }

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  fun close(exitCode: Int) {
    this.exitCode = exitCode
    isOK = exitCode == OK_EXIT_CODE
    isDisposed = true
  }

  /**
   * Does nothing here; the IDE's dialog resizes its window to fit its contents.
   */
  fun pack() = Unit

  companion object {
    const val OK_EXIT_CODE: Int = 0
    const val CANCEL_EXIT_CODE: Int = 1

    /** The text of the first label under [root] (a message dialog's message). */
    fun firstLabel(root: Component): String? =
      (root as? javax.swing.JLabel)?.text ?: (root as? Container)?.components?.firstNotNullOfOrNull { firstLabel(it) }

    /** Types [answer] into the first text field under [root], or selects the first combo box item shown as it. */
    fun enterAnswer(root: Component, answer: String): Boolean {
      when (root) {
        is JTextComponent -> if (root.isEditable) { root.text = answer; return true }
        is JComboBox<*> -> {
          val index = (0 until root.itemCount).firstOrNull { root.getItemAt(it).toString() == answer } ?: answer.toIntOrNull()
          if (index != null && index in 0 until root.itemCount) { root.selectedIndex = index; return true }
        }
      }
      return root is Container && root.components.any { enterAnswer(it, answer) }
    }
  }
}
