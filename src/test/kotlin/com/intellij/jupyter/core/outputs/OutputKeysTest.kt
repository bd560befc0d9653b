package com.intellij.jupyter.core.outputs

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterBrowserOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterErrorOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterImageOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterJsonDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterMarkdownOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterOutputImageFormats
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey.OutputType
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.CommStorage
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.outputUpdated
import com.intellij.jupyter.core.jupyter.variables.JupyterDisplayOutputTransformer
import com.intellij.internal.statistic.eventLog.LoggedEvents
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class OutputKeysTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a code cell's outputs become keys of their kinds, with statistics`() {
    val outputs = """[{"output_type":"stream","name":"stdout","text":["a\n"]}, {"output_type":"stream","name":"stderr","text":["b"]},
      {"output_type":"error","ename":"E","evalue":"v","traceback":["t1","t2"]},
      {"output_type":"display_data","data":{"image/png":"iVBO","text/plain":"<Figure>"},"metadata":{"image/png":{"width":640.7,"height":480}}},
      {"output_type":"execute_result","execution_count":3,"data":{"application/json":{"k":1}},"metadata":{}},
      {"output_type":"display_data","data":{"text/markdown":"**m**","text/plain":"m"},"metadata":{}},
      {"output_type":"display_data","data":{"text/html":"<b>h</b>"},"metadata":{}},
      {"output_type":"display_data","data":{"application/javascript":"f()"},"metadata":{}}]"""
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs("x" to outputs)).use { f ->
      val keys = f.outputs(0).map { it.dataKey }
      assertEquals(listOf(JupyterTextOutputDataKey(listOf("a\n"), null, true, OutputType.STDOUT),
                          JupyterTextOutputDataKey(listOf("b"), null, true, OutputType.STDERR),
                          JupyterErrorOutputDataKey("E", "v", listOf("t1\n", "t2")),
                          JupyterImageOutputDataKey("iVBO", JupyterOutputImageFormats.PNG, JupyterImageOutputDataKey.Size(640, 480), null),
                          JupyterJsonDataKey(jackson.readTree("""{"k":1}"""), 3),
                          JupyterMarkdownOutputDataKey("**m**")), keys.take(6))
      val web = keys.drop(6).map { (it as JupyterBrowserOutputDataKey).info }
      assertEquals("c0_0", (web[0] as JupyterWebOutputInfo.Output).id)
      assertEquals(listOf("f()"), (web[1] as JupyterWebOutputInfo.JavaScript).output.toList())
      until("the output kinds are recorded") {
        LoggedEvents.events.filter { it.eventId == "showed.output" }.map { "${it.data["output_type"]}" }.toSet() ==
          setOf("TEXT", "ERROR", "IMAGE", "JSON", "MARKDOWN", "WEB")
      }
    }
  }

  @Test
  fun `the key kind rules`() {
    val widget = """{"output_type":"display_data","data":{"application/vnd.jupyter.widget-view+json":{"model_id":"%s"},"text/plain":"w"},"metadata":{}}"""
    val outputs = """[{"output_type":"display_data","data":{"image/png":"xacTLx"},"metadata":{"image/png":{"width":5}}},
      {"output_type":"display_data","data":{"image/jpeg":"j"},"metadata":{"image/jpeg":{"width":5}}},
      ${widget.format("known")}, ${widget.format("unknown")},
      {"output_type":"display_data","data":{"text/html":"<script>1</script>"},"metadata":{}},
      {"output_type":"display_data","data":{"text/html":"<script>2</script>"},"metadata":{}}]"""
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs("x" to outputs, "y" to "[]")).use { f ->
      CommStorage.getOrInit(f.editor.notebookFileOrNull!!).addCommId("known")
      f.edt { f.cells()[0].updateOutputs(recreate = true) }
      val keys = f.outputs(0).map { it.dataKey }
      // An animated PNG and a widget view with a known comm go to the web view; only the first untrusted script is marked.
      assertEquals(listOf("c0_0", "c0_1", "c0_2", "c0_3"), keys.filterIsInstance<JupyterBrowserOutputDataKey>().map { it.info.id })
      assertEquals(listOf(false, false, true, false),
                   keys.filterIsInstance<JupyterBrowserOutputDataKey>().map { (it.info as JupyterWebOutputInfo.Output).unsafeContentMarker })
      // An image size needs both sides; an unknown widget shows its text.
      assertEquals(JupyterImageOutputDataKey("j", JupyterOutputImageFormats.JPEG, null, null), keys[1])
      assertEquals(JupyterTextOutputDataKey(listOf("w"), null, false, OutputType.STDOUT), keys[3])

      // A changed model tells the listener, which refreshes the editor cell.
      val notebook = f.editor.notebookOrNull!!
      f.edt {
        notebook.getCellOrNull(1)!!.outputs!!.run { replaceOutputs(listOf(createStreamOutput("stdout", listOf("new")))) }
        notebook.outputUpdated(f.cells()[1].intervalPointer)
      }
      until("the cell shows the new output") { f.outputs(1).map { it.dataKey } == listOf(JupyterTextOutputDataKey(listOf("new"), null, true, OutputType.STDOUT)) }
    }
  }

  @Test
  fun `a variable's display is its first output form by MIME order`() {
    val outputs = """[{"output_type":"display_data","data":{"text/plain":"t","text/html":"h","image/png":"p"},"metadata":{}},
      {"output_type":"display_data","data":{"text/plain":"t","text/html":"h"},"metadata":{}},
      {"output_type":"stream","name":"stdout","text":["s"]}, {"output_type":"error","ename":"E","evalue":"v","traceback":[]}]"""
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs("x" to outputs)).use { f ->
      val models = f.editor.notebookOrNull!!.getCellOrNull(0)!!.outputs!!.getOutputs()
      assertEquals(listOf("p", "h", "s", null), models.map { JupyterDisplayOutputTransformer.transformOutput(it) })
    }
  }
}
