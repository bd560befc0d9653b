package com.intellij.jupyter.core.outputs

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.palettes.JupyterMatplotlibStyle
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.offscreen.JupyterWebOutputPanel
import com.intellij.notebooks.jupyter.core.jupyter.preview.JupyterPreviewPage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JLabel

class WebOutputsTest {
  @TempDir
  lateinit var dir: Path

  private fun labels(c: Container): List<String> = c.components.flatMap { listOfNotNull((it as? JLabel)?.text) + labels(it as Container) }

  private fun JupyterPreviewPage.trusted() = outputs.toSortedMap().mapValues { (_, output) -> output["isTrusted"].asBoolean() }

  @Test
  fun `web outputs reach the page, untrusted ones show the placeholder until the notebook is trusted`() {
    val outputs = """[{"output_type":"display_data","data":{"text/html":"<table>t</table>"},"metadata":{}},
      {"output_type":"display_data","data":{"text/html":"<script>s()</script>"},"metadata":{}},
      {"output_type":"display_data","data":{"application/javascript":"j()"},"metadata":{}}]"""
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs("x" to outputs)).use { f ->
      fun placeholders() = f.outputs(0).map { labels(it.component as JComponent).take(1) }
      val page = JupyterPreviewPage.pages.last()
      until("the outputs reach the page") { page.outputs.size == 2 }
      // Added outputs and scripts go in one batch.
      val update = page.messages.single { it["type"].asText() == "updateOutputs" }
      assertEquals(listOf("<table>t</table>", "<script>s()</script>"), update["outputs"].map { it["output"]["text/html"].asText() })
      assertEquals(listOf("j()"), update["js"].map { it.asText() })
      assertEquals(mapOf("c0_0" to false, "c0_1" to false), page.trusted())
      assertEquals(listOf(emptyList(), listOf("This output contains scripts that do not run because the notebook is not trusted."),
                          listOf("JavaScript output is hidden because the notebook is not trusted.")), f.edt { placeholders() })

      // The page reports where it shows an output.
      page.send("""{"type":"boundsChanged","data":[{"id":"c0_0","top":10,"height":50}]}""")
      assertEquals(50, f.edt { (f.outputs(0)[0].component as JupyterWebOutputPanel).cellOutput.viewport?.height })

      f.action("JupyterTrustAction")
      until("a new page shows the outputs trusted") { JupyterPreviewPage.pages.last().trusted() == mapOf("c0_0" to true, "c0_1" to true) }
      assertEquals(listOf(emptyList<String>(), emptyList(), emptyList()), f.edt { placeholders() })
      assertEquals(false, f.action("JupyterTrustAction").isEnabledAndVisible)
    }
  }

  @Test
  fun `the page gets the UI theme on open, on a colour scheme change and on a matplotlib style change`() {
    val outputs = """[{"output_type":"display_data","data":{"text/html":"<b>h</b>"},"metadata":{}}]"""
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs("x" to outputs)).use { f ->
      val page = JupyterPreviewPage.pages.last()
      fun themes() = page.messages.count { it["type"].asText() == "updateUITheme" }
      until("the theme is sent") { themes() == 1 }
      assertEquals("#ffffff" to "false", page.theme!!["background"].asText() to page.theme!!["dark"].asText())
      val bus = ApplicationManager.getApplication().messageBus
      bus.syncPublisher(EditorColorsManager.TOPIC).globalSchemeChange(null)
      until("the theme is sent again") { themes() == 2 }
      val settings = JupyterSettings.getInstance()
      val before = settings.clone()
      settings.matplotlibStyle = JupyterMatplotlibStyle.GGPLOT
      JupyterSettings.settingsChanged(before, settings)
      until("the theme is sent for the style") { themes() == 3 }
    }
  }
}
