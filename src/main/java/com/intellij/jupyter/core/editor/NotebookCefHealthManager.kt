/*
 * Watches JCEF health for one notebook editor and shows warning panels at the top of its file
 * editor. Construction runs two independent checks. On Linux in NOTEBOOK_CEF markdown mode with an
 * unhealthy monitor, it subscribes to health-status changes and swaps the status panel on each
 * change. When JCEF is unsupported and the user has not opted out, it shows a one-time unsupported
 * warning. Both notifications wait until the notebook has a markdown cell, and every panel goes
 * through showEditorNotification, which delays adding it until the editor is displayable.
 */
package com.intellij.jupyter.core.editor

import com.intellij.ide.IdeBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.jupyter.core.editor.settings.JupyterDSettingsMarkdownRenderMode
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.ui.onComponentAddedToHierarchy
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.ui.EditorCellEventListener
import com.intellij.notebooks.visualization.ui.EditorNotebook
import com.intellij.notebooks.visualization.ui.getNotebook
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.LightColors
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefHealthMonitor
import com.intellij.ui.jcef.JBCefNotifications
import com.intellij.util.messages.MessageBusConnection
import javax.swing.SwingUtilities

/**
 * Watch on [JBCefApp] health status and show user notification if needed.
 */
internal class NotebookCefHealthManager(
  private val textEditor: FileEditor,
  private val editor: Editor,
) : Disposable.Default {
  /**
   * The status panel currently on screen, kept so the next health-status event can remove it; null
   * while no status panel is shown.
   */
  private var notificationPanel: EditorNotificationPanel? = null

  /**
   * Both checks run once, at construction; the message-bus connection made here is parented to
   * this manager, so disposing the manager ends the subscription.
   */
  init {
    subscribeToAppArmorStatus()
    informCefDisabled()
  }

  private fun subscribeToAppArmorStatus() {
    if (!SystemInfo.isLinux) return
    val mode: JupyterDSettingsMarkdownRenderMode = JupyterSettings.getInstance().markdownRenderMode
    // The subscription is made only if the status is already not OK when the manager is created;
    // an editor opened while the status is OK never listens for later changes.
    if ((mode == JupyterDSettingsMarkdownRenderMode.NOTEBOOK_CEF) &&
        JBCefHealthMonitor.getInstance().status != JBCefHealthMonitor.Status.OK
    ) {
      val connection: MessageBusConnection = ApplicationManager.getApplication().messageBus.connect(this)
      connection.subscribe(JBCefHealthMonitor.JBCefHealthCheckTopic.TOPIC, JBCefHealthMonitor.JBCefHealthCheckTopic { status ->
        SwingUtilities.invokeLater {
          val appArmorNotificationPanel: EditorNotificationPanel? = showAppArmorNotificationIfNecessary(status)
          // The old panel is taken down whether or not the new status shows a panel of its own.
          if (notificationPanel != null) {
            FileEditorManager.getInstance(editor.project!!).removeTopComponent(textEditor, notificationPanel!!)
            notificationPanel = null
          }
          notificationPanel = appArmorNotificationPanel
        }
      })
      // Shows the panel for the current status as soon as the notebook has a markdown cell, so the
      // user sees it before any status change arrives.
      getNotebook(editor)?.onMarkdownCell { notificationPanel = showAppArmorNotificationIfNecessary() }
    }
  }

  /**
   * Status defaults to the monitor's value at call time; when JBCefNotifications returns no panel
   * for that status, nothing is added and null is returned.
   */
  private fun showAppArmorNotificationIfNecessary(
    status: JBCefHealthMonitor.Status = JBCefHealthMonitor.getInstance().status,
  ): EditorNotificationPanel? {
    val appArmorNotification: EditorNotificationPanel? = JBCefNotifications.createEditorNotificationPanel(editor, status)
    if (appArmorNotification != null) {
      showEditorNotification(textEditor, editor, appArmorNotification)
    }
    return appArmorNotification
  }

  private fun informCefDisabled() {
    if (JBCefApp.isSupported()) return
    val propertiesComponent: PropertiesComponent = PropertiesComponent.getInstance()
    // The opt-out flag is checked here and again inside showCefUnsupportedNotification, because
    // the callback can run later, after a markdown cell appears.
    if (propertiesComponent.getBoolean(DO_NOT_SHOW_CEF_UNSUPPORTED_MESSAGE)) return
    getNotebook(editor)?.onMarkdownCell { showCefUnsupportedNotification(textEditor, editor) }
  }

  /**
   * Runs at once if a markdown cell already exists; otherwise it waits for a created markdown
   * cell. The listener is removed on the first batch that creates markdown, so the runnable runs
   * once.
   */
  private fun EditorNotebook.onMarkdownCell(runnable: () -> Unit) {
    if (cells.any { it.type == CellType.MARKDOWN }) {
      runnable()
    }
    else {
      // Disposing this child disposable before running the callback detaches the listener, so
      // later cell batches cannot fire it again.
      val listenerDisposable = Disposer.newDisposable(this)
      addCellEventsListener(listenerDisposable) { events ->
        if (events.any { event -> event is EditorCellEventListener.CellCreated && event.cell.type == CellType.MARKDOWN }) {
          Disposer.dispose(listenerDisposable)
          runnable()
        }
      }
    }
  }

  private fun showCefUnsupportedNotification(textEditor: FileEditor, editor: Editor) {
    if (PropertiesComponent.getInstance().getBoolean(DO_NOT_SHOW_CEF_UNSUPPORTED_MESSAGE)) return
    if (JBCefApp.isSupported()) return
    val panel = EditorNotificationPanel(editor, LightColors.YELLOW, null, EditorNotificationPanel.Status.Warning)
    panel.setText(JupyterBundle.message("notification.jre.cef.not.supported"))
    // The "don't show" action stores the flag at application level, so no notebook shows this
    // warning again, and it removes the current panel.
    panel.createActionLabel(IdeBundle.message("label.dont.show")) {
      PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_CEF_UNSUPPORTED_MESSAGE, true)
      FileEditorManager.getInstance(editor.project!!).removeTopComponent(textEditor, panel)
    }
    showEditorNotification(textEditor, editor, panel)
  }

  private fun showEditorNotification(textEditor: FileEditor, editor: Editor, panel: EditorNotificationPanel) {
    // Without a project there is no FileEditorManager, so the panel is silently not shown.
    val project = editor.project ?: return
    val fileEditorManager = FileEditorManager.getInstance(project)
    panel.setCloseAction { fileEditorManager.removeTopComponent(textEditor, panel) }
    if (!editor.component.isDisplayable) {
      // the top component can only be added once the editor is part of the UI hierarchy
      editor.component.onComponentAddedToHierarchy {
        // invokeLater defers the add until after the hierarchy event has been handled.
        SwingUtilities.invokeLater { fileEditorManager.addTopComponent(textEditor, panel) }
      }
    }
    else {
      fileEditorManager.addTopComponent(textEditor, panel)
    }
  }

  companion object {
    /**
     * Registering the manager under the file editor disposes it, along with its bus connection and
     * listeners, when the editor closes.
     */
    fun install(fileEditor: FileEditor, editor: Editor) {
      Disposer.register(fileEditor, NotebookCefHealthManager(fileEditor, editor))
    }
  }
}

/**
 * Property key for the "don't show" choice; both CEF-unsupported paths read it, and the panel's
 * action sets it.
 */
internal const val DO_NOT_SHOW_CEF_UNSUPPORTED_MESSAGE: String = "jupyter.cef.unsupported.notification.disabled"
