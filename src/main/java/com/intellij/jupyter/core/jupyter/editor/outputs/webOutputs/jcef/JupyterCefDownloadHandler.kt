/*
 * Picks a file name that is not yet taken in the project's base folder, or in the home folder if
 * there is none, and lets the download go there.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.jcef

import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebLog
import com.intellij.openapi.project.Project
import org.cef.browser.CefBrowser
import org.cef.callback.CefBeforeDownloadCallback
import org.cef.handler.CefDownloadHandler
import java.nio.file.Path

/** Saves files that outputs offer for download into the project folder (the home folder without one). */
internal class JupyterCefDownloadHandler(private val project: Project) : CefDownloadHandler {
  override fun onBeforeDownload(browser: CefBrowser?, url: String, suggestedName: String, callback: CefBeforeDownloadCallback) {
    val folder = Path.of(project.basePath ?: System.getProperty("user.home"))
    // fileName drops any folders in the suggested name, and a blank name becomes "download".
    val name = Path.of(suggestedName.ifBlank { "download" }).fileName.toString()
    // The sequence tries each number until the name is free. If "plot.png" exists, it tries "plot
    // (1).png", then "plot (2).png". A name without a dot, such as "data", becomes "data (1)".
    val target = generateSequence(0) { it + 1 }
      .map { if (it == 0) folder.resolve(name) else folder.resolve("${name.substringBeforeLast('.')} ($it)${name.substringAfterLast('.', "").let { ext -> if (ext.isEmpty()) "" else ".$ext" }}") }
      .first { !it.toFile().exists() }
    JupyterWebLog.info { "Download of $url saved to $target" }
    // False asks the browser to save without showing a dialog.
    callback.Continue(target.toString(), false)
  }
}
