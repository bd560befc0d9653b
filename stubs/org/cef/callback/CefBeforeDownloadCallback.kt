// Stand-in for the embedded browser's download callback, so that the plug-in runs outside the IDE: keeps the chosen path.
package org.cef.callback

class CefBeforeDownloadCallback {
  var downloadPath: String? = null
    private set

  /**
   * showDialog is ignored here; in the embedded browser true shows a save dialog first.
   */
  fun Continue(downloadPath: String, showDialog: Boolean) {
    this.downloadPath = downloadPath
  }
}
