// Stand-in for the host IDE's message boxes, so that the plug-in runs outside the IDE: each is recorded and printed, and takes the next queued answer.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  @JvmStatic fun getCancelButton(): String = "Cancel"

  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) = DialogAnswers.shown("[error] $title: $message")

  @JvmStatic
  fun showInfoMessage(message: String, title: String) = DialogAnswers.shown("[info] $title: $message")

  @JvmStatic
  fun showInfoMessage(project: Project?, message: String, title: String) = DialogAnswers.shown("[info] $title: $message")

  /** The next answer, or null when it cancels. */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?): String? {
    DialogAnswers.shown("[input] $title: $message")
    return DialogAnswers.poll()?.takeUnless { DialogAnswers.isCancel(it) }
  }
}
