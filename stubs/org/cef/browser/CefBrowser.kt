// Stand-in for the embedded browser's browser handle, so that the plug-in runs outside the IDE: keeps the URL, the JavaScript run and the sizes it is given.
package org.cef.browser

class CefBrowser(var url: String) {
  val executedJavaScript: MutableList<String> = mutableListOf()
  var size: Pair<Int, Int>? = null
    private set
  var screenInfoChanges: Int = 0
    private set

  fun loadURL(url: String) {
    this.url = url
  }

  fun executeJavaScript(code: String, url: String?, line: Int) {
    executedJavaScript += code
  }

  fun wasResized(width: Int, height: Int) {
    size = width to height
  }

  fun notifyScreenInfoChanged() {
    screenInfoChanges++
  }
}
