/*
 * Checks how a code cell's nbformat outputs become output data keys, which decide the component
 * shown: text, error, image, JSON, markdown or browser. The first test checks one key of each kind
 * and the showed.output statistics. The second checks the routing rules for images, widgets and
 * scripts, a variable's display by MIME order, and the refresh that follows replacing a cell's
 * output models and calling outputUpdated.
 */
package com.intellij.jupyter.core.outputs

import com.intellij.internal.statistic.eventLog.LoggedEvents
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.editor.outputs.*
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterOutputImageFormats.JPEG
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterOutputImageFormats.PNG
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey.OutputType.STDERR
import com.intellij.jupyter.core.jupyter.editor.outputs.JupyterTextOutputDataKey.OutputType.STDOUT
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.CommStorage
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.nbformat.outputUpdated
import com.intellij.jupyter.core.jupyter.variables.JupyterDisplayOutputTransformer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class OutputKeysTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a code cell's outputs become keys of their kinds, with statistics`() {
    // In order: two streams, an error, an image with size metadata, a JSON execute result,
    // markdown, HTML and JavaScript.
    val outputs = listOf(stream("stdout", "a\n"), stream("stderr", "b"), """{"output_type":"error","ename":"E","evalue":"v","traceback":["t1","t2"]}""",
                         display("""{"image/png":"iVBO","text/plain":"<Figure>"}""", """{"image/png":{"width":640.7,"height":480}}"""),
                         """{"output_type":"execute_result","execution_count":3,"data":{"application/json":{"k":1}},"metadata":{}}""",
                         display("""{"text/markdown":"**m**","text/plain":"m"}"""), display("""{"text/html":"<b>h</b>"}"""),
                         display("""{"application/javascript":"f()"}"""))
    // Clears earlier events so the recorded kinds come from this notebook alone.
    LoggedEvents.events.clear()
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(outputs.joinToString())).use { f ->
      val keys = f.outputs(0).map { it.dataKey }
      // Every traceback line but the last gains a newline, the width 640.7 becomes 640, the JSON
      // key keeps execution count 3, and markdown is chosen over plain text.
      assertEquals(listOf(JupyterTextOutputDataKey(listOf("a\n"), null, true, STDOUT), JupyterTextOutputDataKey(listOf("b"), null, true, STDERR),
                          JupyterErrorOutputDataKey("E", "v", listOf("t1\n", "t2")),
                          JupyterImageOutputDataKey("iVBO", PNG, JupyterImageOutputDataKey.Size(640, 480), null),
                          JupyterJsonDataKey(jackson.readTree("""{"k":1}"""), 3), JupyterMarkdownOutputDataKey("**m**")), keys.take(6))
      // HTML and JavaScript both become browser keys, which are compared here through their info.
      val web = keys.drop(6).map { (it as JupyterBrowserOutputDataKey).info }
      // Browser ids take the form c<cell>_<index among browser outputs>, so the HTML output is
      // c0_0.
      assertEquals("c0_0" to listOf("f()"), web[0].id to (web[1] as JupyterWebOutputInfo.JavaScript).output.toList())
      // Polls until one event per kind is logged, with both browser outputs counted as WEB.
      until("the output kinds are recorded") {
        LoggedEvents.events.filter { it.eventId == "showed.output" }.map { "${it.data["output_type"]}" }.toSet() ==
          setOf("TEXT", "ERROR", "IMAGE", "JSON", "MARKDOWN", "WEB")
      }
    }
  }

  @Test
  fun `the key kind rules, the refresh on a model change and a variable's display by MIME order`() {
    // format later fills %s with the widget's model id.
    val widget = display("""{"application/vnd.jupyter.widget-view+json":{"model_id":"%s"},"text/plain":"w"}""")
    val outputs = listOf(display("""{"image/png":"xacTLx"}"""), display("""{"image/jpeg":"j"}""", """{"image/jpeg":{"width":5}}"""),
                         widget.format("known"), widget.format("other"), display("""{"text/html":"<script>1</script>"}"""),
                         display("""{"text/html":"<script>2</script>","text/plain":"t","image/png":"p"}"""), stream("stdout", "s"))
    // The empty second argument adds a code cell with no outputs, which is filled later for the
    // refresh.
    NotebookFixture(dir, "n.ipynb", notebookWithOutputs(outputs.joinToString(), "")).use { f ->
      CommStorage.getOrInit(f.editor.notebookFileOrNull!!).addCommId("known")
      f.edt { f.cells()[0].updateOutputs(recreate = true) }
      val keys = f.outputs(0).map { it.dataKey }
      // An animated PNG and a widget view with a known comm go to the web view; only the first untrusted script is marked.
      val web = keys.filterIsInstance<JupyterBrowserOutputDataKey>().map { it.info as JupyterWebOutputInfo.Output }
      // Ids follow the order among browser keys: the first PNG output is c0_0, the known widget
      // c0_1, and the two script outputs c0_2 and c0_3.
      assertEquals(listOf("c0_0" to false, "c0_1" to false, "c0_2" to true, "c0_3" to false), web.map { it.id to it.unsafeContentMarker })
      // An image size needs both sides; an unknown widget shows its text.
      assertEquals(JupyterImageOutputDataKey("j", JPEG, null, null), keys[1])
      // The widget with the unknown comm falls back to its text/plain value, w.
      assertEquals(JupyterTextOutputDataKey(listOf("w"), null, false, STDOUT), keys[3])

      val notebook = f.editor.notebookOrNull!!
      val models = notebook.getCellOrNull(0)!!.outputs!!.getOutputs()
      // The mixed output holding HTML, plain text and PNG yields the PNG data p, and the stream
      // yields its text s.
      assertEquals(listOf("p", "s"), models.takeLast(2).map { JupyterDisplayOutputTransformer.transformOutput(it) })

      f.edt {
        // Replaces the output models of cell 1, which started empty.
        notebook.getCellOrNull(1)!!.outputs!!.run { replaceOutputs(listOf(createStreamOutput("stdout", listOf("new")))) }
        // Tells the notebook which cell's outputs changed, so the editor rebuilds that cell's
        // components.
        notebook.outputUpdated(f.cells()[1].intervalPointer)
      }
      until("the cell shows the new output") { f.outputs(1).map { it.dataKey } == listOf(JupyterTextOutputDataKey(listOf("new"), null, true, STDOUT)) }
    }
  }
}
