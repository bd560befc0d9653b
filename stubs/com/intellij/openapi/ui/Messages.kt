// Stand-in for the host IDE's message boxes, so that the plug-in runs outside the IDE: each is recorded and printed, and takes the next queued answer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  const val OK: Int = 0
  const val YES: Int = 0
  const val NO: Int = 1
  const val CANCEL: Int = 2

  @JvmStatic fun getOkButton(): String = "OK"
  @JvmStatic fun getCancelButton(): String = "Cancel"
  @JvmStatic fun getYesButton(): String = "Yes"
  @JvmStatic fun getNoButton(): String = "No"

  @JvmStatic fun getErrorIcon(): Icon? = null
  @JvmStatic fun getInformationIcon(): Icon? = null
  @JvmStatic fun getWarningIcon(): Icon? = null
  @JvmStatic fun getQuestionIcon(): Icon? = null

  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = DialogAnswers.shown("[error] $title: $message")

  @JvmStatic
  fun showErrorDialog(message: String, title: String) = DialogAnswers.shown("[error] $title: $message")

  @JvmStatic
  fun showInfoMessage(message: String, title: String) = DialogAnswers.shown("[info] $title: $message")

  @JvmStatic
  fun showInfoMessage(project: Project?, message: String, title: String) = DialogAnswers.shown("[info] $title: $message")

  @JvmStatic
  fun showWarningDialog(project: Project?, message: String, title: String) = DialogAnswers.shown("[warning] $title: $message")

  /** [YES] unless the next answer cancels. */
  @JvmStatic
  fun showYesNoDialog(project: Project?, message: String, title: String, icon: Icon?): Int {
    DialogAnswers.shown("[question] $title: $message")
    return if (DialogAnswers.isCancel(DialogAnswers.poll())) NO else YES
  }

  /** The next answer, or null when it cancels. */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?): String? {
    DialogAnswers.shown("[input] $title: $message")
    return DialogAnswers.poll()?.takeUnless { DialogAnswers.isCancel(it) }
  }
}
