/*
 * Shows Jupyter errors and status messages to the user as notification balloons, editor balloons
 * and modal dialogs. showErrorDialog is the entry point for failures: it logs the error, picks how
 * to present it by exception type, and hands most cases to showExceptionDialog. That dialog puts
 * the readable error text on top and a collapsible stack trace from createStackPanel below it, and
 * can add a button that runs the Jupyter settings action. The suspend functions switch to
 * Dispatchers.EDT before touching Swing, while the plain functions run on the caller's thread.
 */
package com.intellij.jupyter.core.jupyter.notification

import com.intellij.jupyter.core.jupyter.JupyterBundle.message
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterExecutionException
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterKernelDoesNotExistsException
import com.intellij.jupyter.core.jupyter.connections.exceptions.JupyterLoginException
import com.intellij.jupyter.core.jupyter.connections.http.JupyterRestClientErrorResponseException
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.ui.toPresentableText
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.observable.properties.whenPropertyChanged
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts.DialogMessage
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.dsl.builder.impl.CollapsibleTitledSeparatorImpl
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.util.concurrent.CancellationException
import javax.swing.AbstractAction
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.event.HyperlinkListener

object JupyterNotification {

  /**
   * Resolved once on first use and then cached, unlike the two public groups below, which look up
   * their group by id on every access.
   */
  private val JUPYTER_RFS_NOTIFICATION_GROUP: NotificationGroup by lazy {
    NotificationGroupManager.getInstance().getNotificationGroup("Jupyter Remote Notifications")
  }

  val JUPYTER_NOTIFICATION_GROUP: NotificationGroup
    get() = NotificationGroupManager.getInstance().getNotificationGroup("Jupyter Server (Tool Window)")

  val EVENT_LOG_NOTIFICATION_GROUP: NotificationGroup
    get() = NotificationGroupManager.getInstance().getNotificationGroup("Jupyter Server (Event Log)")

  fun notifyInfo(project: Project, @Nls message: String, displayId: String) {
    JUPYTER_NOTIFICATION_GROUP
      .createNotification(message, NotificationType.INFORMATION)
      .setDisplayId(displayId)
      .notify(project)
  }

  fun notifyRfsInfo(project: Project, @Nls message: String, displayId: String) {
    JUPYTER_RFS_NOTIFICATION_GROUP
      .createNotification(message, NotificationType.INFORMATION)
      .setDisplayId(displayId)
      .notify(project)
  }

  /**
   * An error balloon in the remote group; the settings action is added only if it is registered,
   * because getAction returning null makes the let block do nothing.
   */
  fun notifyRfsError(
    project: Project,
    @Nls message: String,
    displayId: String,
    suggestToOpenSettings: Boolean,
    throwable: Throwable? = null,
  ) {
    val notification = JUPYTER_RFS_NOTIFICATION_GROUP
      .createNotification(message, NotificationType.ERROR)
      .setDisplayId(displayId)

    if (suggestToOpenSettings) {
      ActionUtil.getAction("OpenJupyterSettingsAction")?.let { action ->
        notification.addAction(action)
      }
    }

    if (throwable != null) {
      // Added only when a throwable is given; it opens the full dialog without a settings button
      // and then expires the notification, which removes the balloon.
      notification.addAction(
        DumbAwareAction.create(message("notification.content.show.exception.action")) {
          showExceptionDialog(project, throwable, showSettingsAction = false)
          notification.expire()
        })
    }

    notification.notify(project)
  }

  suspend fun showErrorDialog(project: Project?, e: Throwable) {
    thisLogger().warn("Jupyter Connection Error", e)

    // This check must come before the CancellationException check, because a coroutine timeout is
    // a subclass of it: timeouts get a dialog, while other cancellations are dropped silently.
    if (e is TimeoutCancellationException) {
      showExceptionDialogAsync(project, e, showSettingsAction = false)
      return
    }

    if (e is CancellationException) return

    // A missing kernel is shown as a balloon on an open editor for the notebook's origin file, or
    // as the dialog when no such editor is found.
    if (e is JupyterKernelDoesNotExistsException) {

      displayServerMessage(
        getJupyterFileEditor(project, e.notebookVirtualFile?.originFile),
        message("Jupyter.kernel.does.not.exist.balloon.message"),
        e.message,
        project,
        e
      )
      return
    }

    if (e is JupyterExecutionException) {
      // When this returns true, the exception has already presented itself, so the generic dialog
      // is skipped.
      val customErrorIsShown = e.customShowErrorToUser()
      if (customErrorIsShown) return

      // Uses the default showSettingsAction = true, so execution errors get the settings button,
      // as login errors do.
      showExceptionDialogAsync(project, e)
      return
    }

    if (e is JupyterRestClientErrorResponseException) {
      showExceptionDialogAsync(project, e, showSettingsAction = false)
      return
    }

    if (e is JupyterLoginException) {
      showExceptionDialogAsync(project, e, showSettingsAction = true)
      return
    }

    showExceptionDialogAsync(project, e, showSettingsAction = false)
  }

  suspend fun showErrorMessageDialog(project: Project?, @DialogMessage message: String) {
    withContext(Dispatchers.EDT) {
      Messages.showErrorDialog(project, message, message("notification.title.jupyter"))
    }
  }

  private suspend fun displayServerMessage(
    jupyterFileEditor: JupyterFileEditor?,
    @DialogMessage balloonMessage: String,
    @DialogMessage dialogMessage: String?,
    project: Project?,
    exception: Throwable,
  ) {
    // All Swing work happens inside the EDT context; clicking any hyperlink in the balloon opens
    // the full exception dialog.
    withContext(Dispatchers.EDT) {
      if (jupyterFileEditor != null) {
        jupyterFileEditor.showBalloon(
          JUPYTER_NOTIFICATION_GROUP,
          balloonMessage,
          MessageType.ERROR,
          exception.toPresentableText(),
          HyperlinkListener { showExceptionDialog(project, exception, showSettingsAction = false) }
        )
      }
      else {
        showExceptionDialog(project, exception, showSettingsAction = false)
      }
    }
  }

  private suspend fun showExceptionDialogAsync(project: Project?, throwable: Throwable, showSettingsAction: Boolean = true) {
    withContext(Dispatchers.EDT) {
      showExceptionDialog(project, throwable, showSettingsAction)
    }
  }

  /**
   * Creates Swing components and shows them directly, so coroutine callers reach it through
   * showExceptionDialogAsync, which switches to the EDT first.
   */
  fun showExceptionDialog(project: Project?, throwable: Throwable, showSettingsAction: Boolean = true) {
    thisLogger().warn("Jupyter error dialog", throwable)

    val stack = createStackPanel(throwable.stackTraceToString())
    val dialogBuilder = DialogBuilder(project)
    val mainPanel = JPanel(BorderLayout())

    mainPanel.add(panel {
      row {
        text(throwable.toPresentableText())
      }
    }, BorderLayout.NORTH)

    val stackPanel = JPanel(BorderLayout())
    val separator = CollapsibleTitledSeparatorImpl(message("exception.dialog.stacktrace.title"))
    // The separator starts collapsed and the stack starts hidden, so they match from the start;
    // the listener below keeps them in sync only after the first change.
    separator.expanded = false
    stackPanel.add(separator, BorderLayout.NORTH)
    stackPanel.add(stack, BorderLayout.CENTER)
    stack.isVisible = false

    separator.expandedProperty.whenPropertyChanged {
      stack.isVisible = separator.expanded
      // Re-packing resizes the dialog so it grows when the trace is shown and shrinks when it is
      // hidden again.
      dialogBuilder.dialogWrapper.pack()
    }
    mainPanel.add(stackPanel)

    dialogBuilder.addOkAction()

    if (showSettingsAction) {
      val jupyterSettingsAction = ActionUtil.getAction("OpenJupyterSettingsAction")!!

      // Dialog button that runs the Jupyter settings action in the context of the project
      val settingsAction = object : AbstractAction(jupyterSettingsAction.templatePresentation.text ?: Messages.getCancelButton()) {
        override fun actionPerformed(e: ActionEvent?) {
          // The data context holds only the project, which may be null when the dialog was opened
          // without one.
          val dataContext = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build()
          ActionUtil.invokeAction(jupyterSettingsAction, dataContext, ActionPlaces.UNKNOWN, null, null)
        }
      }
      dialogBuilder.addAction(settingsAction)
    }
    dialogBuilder.setCenterPanel(mainPanel)
    dialogBuilder.setTitle(message("notification.title.jupyter"))
    dialogBuilder.show()
  }

  /**
   * Builds a scrollable, read-only view of a stack trace. Wrapping is turned off so each frame
   * stays on one line. The caret is set to 0 so the view opens at the top rather than at the end
   * of the text. The 8 rows by 50 columns set its preferred size.
   */
  fun createStackPanel(stackTrace: String): JScrollPane
  {
    val area = JTextArea()
    area.lineWrap = false
    area.text = stackTrace
    area.caretPosition = 0
    area.rows = 8
    area.columns = 50

    // The true argument creates the scroll pane without a border.
    return ScrollPaneFactory.createScrollPane(area, true)
  }

  /**
   * Returns the first JupyterFileEditor open on the file; the result is null when the project or
   * file is null or when no such editor is open.
   */
  private fun getJupyterFileEditor(project: Project?, originalFile: VirtualFile?) : JupyterFileEditor? {
    return if (project != null && originalFile != null) {
      FileEditorManager.getInstance(project).getAllEditors(originalFile).filterIsInstance<JupyterFileEditor>().firstOrNull()
    }
    else {
      null
    }
  }

  /**
   * Shows a modal info message after switching to the EDT; the filename is filled into the bundle
   * message.
   */
  suspend fun showReconnectedKernelIdle(filename: String) {
    withContext(Dispatchers.EDT) {
      Messages.showInfoMessage(message("notification.reconnected.kernel.idle", filename), message("notification.title.jupyter"))
    }
  }

  /**
   * Same as the idle variant, but uses the message for a kernel that is still busy after
   * reconnecting.
   */
  suspend fun showReconnectedKernelBusy(filename: String) {
    withContext(Dispatchers.EDT) {
      Messages.showInfoMessage(message("notification.reconnected.kernel.busy", filename), message("notification.title.jupyter"))
    }
  }

  /**
   * Unlike the suspend helpers, this one does not switch threads, so callers must already be on
   * the EDT.
   */
  fun notifyDisconnect(project: Project?, connectionName: String) {
      Messages.showInfoMessage(
        project,
        message("notification.disconnected.message", connectionName),
        message("notification.disconnected.title")
      )
  }
}
