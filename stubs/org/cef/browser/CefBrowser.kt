// Stand-in for the embedded browser's browser handle, so that the plug-in runs outside the IDE: keeps the URL and the sizes it is given.
package org.cef.browser

class CefBrowser(val url: String) {
  var size: Pair<Int, Int>? = null
    private set
  var screenInfoChanges: Int = 0
    private set

  fun wasResized(width: Int, height: Int) {
    size = width to height
  }

  fun notifyScreenInfoChanged() {
    screenInfoChanges++
  }
}
