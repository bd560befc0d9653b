/*
 * Logs when the main frame of the outputs page finishes loading, and logs load errors with the
 * name of the editor's file. After dispose, both callbacks return at once.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter

/** Logs how the outputs page of [editor] loads; once disposed it keeps quiet. */
internal class JupyterCefLoadHandler(private val browser: JBCefOsrHandlerBrowser, private val editor: EditorImpl) :
  CefLoadHandlerAdapter(), Disposable {
  /**
   * The flag is read in browser callbacks that may run on a thread other than the one that
   * disposes.
   */
  @Volatile
  private var disposed = false

  override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {
    // Loads of frames known not to be the main one are skipped, and a null frame still counts.
    if (disposed || frame?.isMain == false) return
    // The URL comes from the wrapped browser, not from the callback's parameter.
    JupyterWebLog.info { "Outputs page loaded (status $httpStatusCode): ${this.browser.cefBrowser.url}" }
  }

  override fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: Int, errorText: String?, failedUrl: String?) {
    if (disposed) return
    // Errors are logged for every frame, not only the main one.
    JupyterWebLog.warn("Outputs page failed to load for ${editor.virtualFile?.name}: $errorCode $errorText ($failedUrl)")
  }

  override fun dispose() {
    disposed = true
  }
}
