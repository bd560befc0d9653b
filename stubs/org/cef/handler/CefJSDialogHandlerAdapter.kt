// Stand-in for the embedded browser's JavaScript dialog handler, so that the plug-in runs outside the IDE.
package org.cef.handler

import org.cef.browser.CefBrowser

abstract class CefJSDialogHandlerAdapter {
  enum class JSDialogType { JSDIALOGTYPE_ALERT, JSDIALOGTYPE_CONFIRM, JSDIALOGTYPE_PROMPT }

  /** True means the handler shows the dialog itself. */
  open fun onJSDialog(browser: CefBrowser?, originUrl: String?, dialogType: JSDialogType, messageText: String?, defaultPromptText: String?): Boolean = false
}
