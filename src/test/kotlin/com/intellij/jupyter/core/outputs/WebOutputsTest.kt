/*
 * Checks outputs rendered in the embedded browser page. It covers how HTML and JavaScript reach
 * the page, the trust placeholders and trust action, theme updates, and a live kernel run whose
 * comm and widget script requests pass through the page. Each test reads the page it needs as
 * JupyterPreviewPage.pages.last(). page.send delivers a message as if from the page, while
 * page.messages and kernelMessages hold what came back. Every result is polled with until.
 */
package com.intellij.jupyter.core.outputs

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.JupyterWebOutputPanel
import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterPreviewPage
import com.intellij.notebooks.visualization.ui.ProgressStatus.STOPPED_ERROR
import com.intellij.notebooks.visualization.ui.ProgressStatus.STOPPED_OK
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.awt.Container
import javax.swing.JButton
import javax.swing.JComponent

/** The embedded browser's page is a stand-in that keeps what it is sent and sends what a test gives it. */
class WebOutputsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `web outputs reach the page, untrusted ones show the placeholder until the notebook is trusted`() {
    // Plain HTML, HTML with a script, and JavaScript.
    val outputs = listOf(display("""{"text/html":"<table>t</table>"}"""), display("""{"text/html":"<script>s()</script>"}"""),
                         display("""{"application/javascript":"j()"}"""))
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(outputs.joinToString())).use { f ->
      fun placeholders() = f.edt { f.outputs(0).map { labels(it.component as JComponent).take(1) } }
      val page = JupyterPreviewPage.pages.last()
      // Only the two HTML outputs become page outputs.
      until("the outputs reach the page") { page.outputs.size == 2 }
      // Each pair is the HTML and its trusted flag, and both flags are false in an untrusted
      // notebook.
      assertEquals(listOf("<table>t</table>" to false, "<script>s()</script>" to false), page.html())
      // Added outputs and scripts go in one batch.
      assertEquals(listOf("j()"), page.messages.single { it["type"].asText() == "updateOutputs" }["js"].map { it.asText() })
      // The plain table shows no placeholder, while the script HTML and the JavaScript output each
      // show a label.
      assertEquals(listOf(emptyList(), listOf("This output contains scripts that do not run because the notebook is not trusted."),
                          listOf("JavaScript output is hidden because the notebook is not trusted.")), placeholders())
      // The page reports where it shows an output.
      page.send("""{"type":"boundsChanged","data":[{"id":"c0_0","top":10,"height":50}]}""")
      // The reported height of 50 for c0_0 becomes the height of its panel's viewport.
      assertEquals(50, f.edt { (f.outputs(0)[0].component as JupyterWebOutputPanel).cellOutput.viewport?.height })

      // The placeholder's link runs the trust action in the editor's context.
      f.edt { trustLink(f.outputs(0)[1].component as JComponent).doClick() }
      // Trusting opens a new page whose outputs are all trusted.
      until("a new page shows the outputs trusted") { JupyterPreviewPage.pages.lastOrNull()?.html()?.map { it.second } == listOf(true, true) }
      assertEquals(listOf(emptyList<String>(), emptyList(), emptyList()), placeholders())
      // Once the notebook is trusted, the trust action is no longer offered.
      assertEquals(false, f.action("JupyterTrustAction").isEnabledAndVisible)
    }
  }

  /**
   * Depth-first search for the first JButton. A subtree without one throws inside its recursion,
   * runCatching turns that into null so the search moves on, and only the top-level miss escapes.
   */
  private fun trustLink(c: Container): JButton =
    c.components.firstNotNullOfOrNull { it as? JButton ?: (it as? Container)?.let { child -> runCatching { trustLink(child) }.getOrNull() } }
    ?: error("No trust link")

  @Test
  fun `the page gets the UI theme in its address, on a colour scheme change and on a matplotlib style change`() {
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(display("""{"text/html":"<b>h</b>"}"""))).use { f ->
      val page = JupyterPreviewPage.pages.last()
      // The theme sent with the page address starts light: a white background and dark set to
      // false.
      assertEquals("#ffffff" to "false", page.theme!!["background"].asText() to page.theme!!["dark"].asText())
      // Publishing a global scheme change sends one updateUITheme message.
      ApplicationManager.getApplication().messageBus.syncPublisher(EditorColorsManager.TOPIC).globalSchemeChange(null)
      until("the theme is sent") { page.count("updateUITheme") == 1 }
      val settings = JupyterSettings.getInstance()
      // The clone keeps the old values, so settingsChanged gets the settings before and after the
      // change.
      val before = settings.clone()
      settings.matplotlibStyle = JupyterMatplotlibStyle.GGPLOT
      JupyterSettings.settingsChanged(before, settings)
      // A matplotlib style change sends a second theme.
      until("the theme is sent for the style") { page.count("updateUITheme") == 2 }
    }
  }

  /** On a kernel of the managed local server, which the code starts and the fixture's close stops. */
  @Test
  fun `a kernel run's outputs show, the page talks to the kernel and gets widget scripts from their folder`() {
    // Widget scripts are found under the home's jupyter nbextensions folder, and w/index.js is
    // module w's script.
    val scripts = Files.createDirectories(dir.resolve("home/.local/share/jupyter/nbextensions/w"))
    Files.writeString(scripts.resolve("index.js"), "w()")
    // The previous user.home is kept so the finally block can restore it.
    val home = System.setProperty("user.home", dir.resolve("home").toString())
    // The first cell registers comm target t, which replies with the v it receives, and shows
    // HTML. The second cell prints to stdout and stderr, then divides by zero.
    val text = notebook("python", "code" to "from IPython.display import HTML\n" +
                                            "get_ipython().kernel.comm_manager.register_target('t', lambda c, m: c.send({'got': m['content']['data']['v']}))\n" +
                                            "HTML('<i>x</i>')",
                        "code" to "print('out')\nimport sys\nprint('err', file=sys.stderr)\n1/0")
    try {
      NotebookFixture(dir, "k.ipynb", text).use { f ->
        f.action("NotebookRunAllAction")
        until("both cells ran") { f.cells().map { it.executionStatus.get().status } == listOf(STOPPED_OK, STOPPED_ERROR) }
        // Three outputs: stdout, stderr and the ZeroDivisionError.
        until("the outputs show") { f.outputs(1).size == 3 }
        val keys = f.outputs(1).map { it.dataKey }
        assertEquals(listOf("out\n", "err\n"), keys.take(2).map { (it as JupyterTextOutputDataKey).text })
        assertEquals("ZeroDivisionError", (keys[2] as JupyterErrorOutputDataKey).exceptionType)
        val page = JupyterPreviewPage.pages.last()
        // HTML from a cell run in this session counts as trusted.
        until("the HTML reaches the page, trusted as its cell ran") { page.html() == listOf("<i>x</i>" to true) }

        // Opens comm c1 on target t with v = 5. The reply is matched with spaces removed.
        page.send("""{"type":"commMessage","data":{"commId":"c1","messageType":"comm_open","targetName":"t","data":{"v":5}}}""")
        until("the kernel answers the comm") { page.kernelMessages.any { "\"got\":5" in it.replace(" ", "") } }
        // The reply for module W points into the w folder under the extension base path, without
        // the .js suffix.
        page.send("""{"type":"ScriptManagerMessage","data":{"code":"getWidgetScriptSource","moduleName":"W"}}""")
        until("the script source comes back") { page.messages.any { it["payload"]?.get("scriptUri")?.asText() == "BASE_EXTENSION_PATH/w/index" } }
        val client = JupyterWebViewClient[f.editor]
        assertEquals(scripts.resolve("index.js"), client.resolveFilePath("BASE_EXTENSION_PATH/w/index.js"))
        // A relative name resolves next to the notebook, inside dir.
        assertEquals(dir.resolve("data.csv"), client.resolveFilePath("data.csv"))
        // ?: checks the second path only when the first is null, so both paths that leave their
        // folders must resolve to null.
        assertNull(client.resolveFilePath("BASE_EXTENSION_PATH/../../secret") ?: client.resolveFilePath("../data.csv"))
      }
    }
    finally {
      System.setProperty("user.home", home)
    }
  }
}
