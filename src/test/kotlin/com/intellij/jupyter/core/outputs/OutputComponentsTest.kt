/*
 * Checks how cell outputs become Swing components: console text with ANSI colours and control
 * characters, images scaled to the editor width or replaced by an error, the count and run time
 * label below a code cell, and the embedded browser banners. Notebooks come from
 * notebookWithOutputs and the other output helpers. Component state is read on the EDT through
 * f.edt. After changing a setting, each test recreates the outputs or sets the status again before
 * reading the result.
 */
package com.intellij.jupyter.core.outputs

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterShowExecutionTimeMode
import com.intellij.jupyter.core.jupyter.editor.outputs.console.JupyterTextOutputComponent
import com.intellij.notebooks.visualization.outputs.NotebookLazyOutputComponent
import com.intellij.notebooks.visualization.ui.EditorCell.ExecutionStatus
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.jcef.JBCefHealthMonitor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Dimension
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import java.time.ZonedDateTime
import java.util.Base64
import javax.imageio.ImageIO
import javax.swing.JComponent

class OutputComponentsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `streams and errors show in a console with ANSI colours, carriage returns and backspaces`() {
    // An error output whose traceback holds one ANSI colour code.
    val error = """{"output_type":"error","ename":"E","evalue":"v","traceback":["\u001b[32mE\u001b[0m: v"]}"""
    // One stream made of three chunks, followed by the error. Worked through: \r drops "1%" to
    // leave "2%\n", and in "abc" the two \b and the X leave "aX".
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(stream("stdout", "\u001b[31mred\u001b[0m ok\n", "1%\r2%\n", "abc\b\bX") + "," + error)).use { f ->
      fun consoles() = f.outputs(0).map { (it.component as JupyterTextOutputComponent).console }
      // The distinct names of the content types printed to console i, in the order they were
      // printed.
      fun types(i: Int) = consoles()[i].printed.map { it.second.name }.distinct()
      assertEquals(listOf("red ok\n2%\naX", "E: v"), consoles().map { it.text })
      // Coloured text is printed under a type named after its escape code, and the rest as normal
      // output.
      assertEquals(listOf("\u001b[31m", "NORMAL_OUTPUT"), types(0))
      // By default the error's colour code is dropped and all of its text is error output.
      assertEquals(listOf("ERROR_OUTPUT"), types(1))
      // Errors keep their colours only when the setting allows it.
      JupyterSettings.getInstance().allowASCIIColoringInErrorOutputs = true
      // recreate = true rebuilds the components so they read the changed setting.
      f.edt { f.cells()[0].updateOutputs(recreate = true) }
      assertEquals(listOf("\u001b[32m", "ERROR_OUTPUT"), types(1))
      // The coloured part still counts as error output.
      assertTrue(consoles()[1].printed.first().second.isError)
    }
  }

  @Test
  fun `images are decoded and fitted to the editor width, a broken one shows the error panel`() {
    // A 40x20 PNG encoded in memory.
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    val outputs = display("""{"image/png":"${Base64.getEncoder().encodeToString(png)}"}""") + "," + display("""{"image/png":"AAAA"}""")
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(outputs)).use { f ->
      val (good, broken) = f.outputs(0).map { it.component as JComponent }
      // Decoding is lazy, and ready turns true once the image is available.
      until("the image is decoded") { f.edt { (good as NotebookLazyOutputComponent).ready } }
      assertEquals(Dimension(40, 20), f.edt { good.preferredSize })
      f.edt { (f.editor as EditorImpl).scrollPane.viewport.size = Dimension(20, 100) }
      // A 20 px viewport scales the image down with its 2:1 aspect kept, so 40x20 becomes 20x10.
      assertEquals(Dimension(20, 10), f.edt { good.preferredSize })
      // The second image's data is expected to fail to decode and show this label.
      until("the broken image shows the error") { f.edt { labels(broken) } == listOf("The image cannot be shown") }
    }
  }

  @Test
  fun `below a code cell its count and run time show as the time mode says`() {
    // Each null in the template JSON becomes 7, which gives the code cell execution count 7.
    NotebookFixture(dir, "n.ipynb", notebook("python", "code" to "x", "markdown" to "m").replace("null", "7")).use { f ->
      val cell = f.cells()[0]
      fun label() = f.edt { labels(cell.belowPanel.get()!!).joinToString(" ").trim() }
      // The markdown cell has no below panel at all.
      assertEquals("[7]" to null, label() to f.edt { f.cells()[1].belowPanel.get() })
      val start = ZonedDateTime.now()
      // A finished run with count 8 that lasted 1.5 seconds.
      val status = ExecutionStatus(ProgressStatus.STOPPED_OK, 8, start, start.plusNanos(1_500_000_000))
      f.edt { cell.executionStatus.set(status) }
      // The default mode shows the count and the duration, and 1.5 s prints as "1s 500ms".
      assertEquals("[8] 1s 500ms", label())
      JupyterSettings.getInstance().executionTimeShowMode = JupyterShowExecutionTimeMode.EXACT
      f.edt { cell.executionStatus.set(status.copy(count = 9)) }
      // EXACT mode adds the finish time after the duration.
      assertTrue(label().startsWith("[9] 1s 500ms Finished on "), label())
      JupyterSettings.getInstance().executionTimeShowMode = JupyterShowExecutionTimeMode.HIDDEN
      f.edt { cell.executionStatus.set(status) }
      // HIDDEN mode empties the label, count included.
      assertEquals("", label())
    }
  }

  @Test
  fun `the embedded browser banners follow its support and health`() {
    val monitor = JBCefHealthMonitor.getInstance()
    // A banner waits until the editor is shown.
    fun banners(f: NotebookFixture) = f.edt {
      // addNotify marks the editor component as shown, which the banners wait for.
      f.fileEditor.getComponent().addNotify()
      FileEditorManager.getInstance(f.project).getTopComponents(f.fileEditor).filterIsInstance<EditorNotificationPanel>().map { labels(it).first() }
    }
    // The property is set only while one fixture is open, and it is cleared even if check fails.
    fun open(name: String, property: String, value: String, check: (NotebookFixture) -> Unit) {
      System.setProperty(property, value)
      try {
        NotebookFixture(dir, name, notebook("python", "markdown" to "# m")).use(check)
      }
      finally {
        System.clearProperty(property)
      }
    }
    // With the browser disabled, the unsupported banner shows. The health status is set here so
    // the next notebook finds it.
    open("a.ipynb", "ide.browser.jcef.enabled", "false") { f ->
      until("the unsupported banner shows") { banners(f) == listOf("The embedded browser is not supported by this runtime; some outputs cannot be shown") }
      monitor.status = JBCefHealthMonitor.Status.RESTRICTED_BY_APP_ARMOR
    }
    // This render mode uses the embedded browser, so the health banner appears and names the
    // status.
    open("b.ipynb", "jupyter.editor.markdown.render.mode", "notebook_cef") { f ->
      try {
        until("the health banner shows") { banners(f) == listOf("The embedded browser is not available: RESTRICTED_BY_APP_ARMOR") }
      }
      finally {
        // OK is restored even if the wait fails, and after that the banner must go away.
        monitor.status = JBCefHealthMonitor.Status.OK
      }
      until("the banner goes") { banners(f).isEmpty() }
    }
  }
}
