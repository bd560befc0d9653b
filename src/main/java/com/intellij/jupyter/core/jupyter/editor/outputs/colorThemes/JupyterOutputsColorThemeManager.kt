package com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes

import com.intellij.jupyter.core.editor.settings.JUPYTER_SETTINGS_TOPIC
import com.intellij.jupyter.core.editor.settings.JupyterSettingsChangeListener
import com.intellij.jupyter.core.executor.JupyterExecutionListener
import com.intellij.jupyter.core.jupyter.connections.execution.core.JupyterNotebookSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.getKernelSession
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.fileEditor.FileDocumentManager

/**
 * Sets up the color theme for Jupyter notebook editor,
 * and listens for changes to the color scheme or settings,
 * and notifies [JupyterThemeChangedListener] extensions accordingly.
 */
internal object JupyterOutputsColorThemeManager {
  /**
   * Sets up the color theme for Jupyter notebook editor,
   * and also uses [JupyterThemeChangedListener] for custom setup that depends on the editor.
   *
   * Listens for [EditorColorsManager.TOPIC] to notify about color scheme changes.
   *
   * Listens for [JUPYTER_SETTINGS_TOPIC] to reload the editor's color theme when user changes the settings.
   *
   * @param editor The Editor instance for which the color theme is being installed.
   */
  internal fun install(editor: Editor, disposable: Disposable) {
    // The first setup runs off the calling thread and may get a null session when no kernel
    // session exists yet; the listener below repeats setup once one is created.
    launchBackground {
      val kernelSession = editor.getKernelSession()
      setupColorTheme(editor, kernelSession)
    }

    JupyterExecutionListener.register(disposable, object : JupyterExecutionListener {
      override suspend fun sessionCreated(session: JupyterNotebookSession) {
        // Only session for this Editor
        if (session.virtualFile.file != FileDocumentManager.getInstance().getFile(editor.document)) return
        // Setup can run twice for one editor, here and at install, so listeners should tolerate
        // being called again.
        setupColorTheme(editor, session)
      }
    })

    // Both subscriptions end when the disposable is disposed, so they live only as long as the
    // caller's owner.
    ApplicationManager.getApplication().messageBus.connect(disposable).apply {
      // The topic is application-wide, so every installed editor reacts to each scheme change.
      subscribe(EditorColorsManager.TOPIC, EditorColorsListener { newColorScheme ->
        launchBackground {
          notifyColorSchemeChanged(editor, newColorScheme)
        }
      })

      // Only a change of the matplotlib style triggers a reload; other settings changes are
      // ignored.
      subscribe(JUPYTER_SETTINGS_TOPIC, JupyterSettingsChangeListener { beforeState, afterState ->
        if (beforeState.matplotlibStyle != afterState.matplotlibStyle) {
          launchBackground {
            // A null scheme means reload with the current scheme rather than a new one.
            notifyColorSchemeChanged(editor, null)
          }
        }
      })
    }
  }

  private suspend fun setupColorTheme(editor: Editor, session: JupyterNotebookSession?) {
    for (listener in JupyterThemeChangedListener.EP.extensionList) {
      listener.setupTheme(editor, session)
    }
  }

  private suspend fun notifyColorSchemeChanged(editor: Editor, newColorScheme: EditorColorsScheme?) {
    for (listener in JupyterThemeChangedListener.EP.extensionList) {
      // The session is looked up again for each listener, so listeners may see different sessions
      // if one is created meanwhile.
      val kernelSession = editor.getKernelSession()
      listener.colorSchemeChanged(editor, kernelSession, newColorScheme)
    }
  }
}
