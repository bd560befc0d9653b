package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import org.cef.browser.CefBrowser
import org.cef.handler.CefJSDialogHandlerAdapter

/** Script dialogs of outputs open no window: their text goes to the web log and the browser's default applies. */
internal class JupyterCefJSDialogHandler : CefJSDialogHandlerAdapter() {
  override fun onJSDialog(browser: CefBrowser?, originUrl: String?, dialogType: JSDialogType, messageText: String?, defaultPromptText: String?): Boolean {
    JupyterWebLog.info { "Script dialog $dialogType from $originUrl: $messageText" }
    // The text is logged first; returning false then leaves the dialog to the browser's default.
    return false
  }
}
