/*
 * Helpers shared by the output tests. They build nbformat output JSON and a Python notebook
 * holding it, read the editor's cells and output components on the EDT, collect label texts
 * recursively, and poll a condition with a time limit.
 */
package com.intellij.jupyter.core.outputs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.jackson
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import org.junit.jupiter.api.Assertions.fail
import java.awt.Container
import javax.swing.JLabel

/** A Python notebook of code cells, each given as its nbformat outputs. */
fun notebookWithOutputs(vararg outputs: String): String {
  // Each argument is one comma-separated list of output objects for one code cell. Wrapping it in
  // brackets gives that cell's outputs array, so an empty string gives a cell with no outputs.
  val json = jackson.readTree(NotebookFixture.notebook("python", *outputs.map { "code" to "x" }.toTypedArray())) as ObjectNode
  outputs.forEachIndexed { i, it -> (json["cells"][i] as ObjectNode).set<ObjectNode>("outputs", jackson.readTree("[$it]")) }
  return json.toPrettyString()
}

fun display(data: String, metadata: String = "{}") = """{"output_type":"display_data","data":$data,"metadata":$metadata}"""

/**
 * text is written as a JSON array, one entry per vararg chunk.
 */
fun stream(name: String, vararg text: String) = """{"output_type":"stream","name":"$name","text":${jackson.writeValueAsString(text)}}"""

fun NotebookFixture.cells(): List<EditorCell> = edt { NotebookCellInlayManager[editor]!!.cells }

fun NotebookFixture.outputs(cell: Int): List<EditorCell.Output> = edt { cells()[cell].outputs.outputs.get() }

/**
 * Depth first, so a component's own label precedes its children's labels. Every child is cast to
 * Container, which holds for Swing JComponents.
 */
fun labels(c: Container): List<String> = c.components.flatMap { listOfNotNull((it as? JLabel)?.text) + labels(it as Container) }

/** Polls [value] until it is true, for up to a minute. */
fun until(what: String, value: () -> Boolean) {
  // Tries 600 times, 100 ms apart. On timeout, fail throws an assertion error.
  repeat(600) {
    if (value()) return
    Thread.sleep(100)
  }
  fail<Unit>("Timed out waiting until $what")
}
