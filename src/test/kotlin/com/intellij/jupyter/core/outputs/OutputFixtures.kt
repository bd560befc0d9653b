package com.intellij.jupyter.core.outputs

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.jackson
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.ui.EditorCell
import org.junit.jupiter.api.Assertions.fail

/** A Python notebook of code cells with the given sources and outputs (each a JSON array of nbformat outputs). */
fun notebookWithOutputs(vararg cells: Pair<String, String>): String {
  val json = jackson.readTree(NotebookFixture.notebook("python", *cells.map { "code" to it.first }.toTypedArray())) as ObjectNode
  cells.forEachIndexed { i, (_, outputs) -> (json["cells"][i] as ObjectNode).set<ArrayNode>("outputs", jackson.readTree(outputs)) }
  return json.toPrettyString()
}

fun NotebookFixture.cells(): List<EditorCell> = edt { NotebookCellInlayManager[editor]!!.cells }

fun NotebookFixture.outputs(cell: Int): List<EditorCell.Output> = edt { cells()[cell].outputs.outputs.get() }

/** Polls [value] until it is true, for up to a minute. */
fun until(what: String, value: () -> Boolean) {
  repeat(600) {
    if (value()) return
    Thread.sleep(100)
  }
  fail<Unit>("Timed out waiting until $what")
}
