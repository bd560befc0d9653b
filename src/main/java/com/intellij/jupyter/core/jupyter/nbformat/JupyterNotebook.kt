package com.intellij.jupyter.core.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.execution.message.LanguageInfo
import com.intellij.lang.Language
import org.jetbrains.plugins.notebooks.psi.jupyter.nbformat.JupyterCellType
import java.io.Writer

/**
 * The model of a notebook file: its cells and metadata, read from and written to nbformat 4 JSON,
 * and shown in the editor in the text form of [asSource].
 */
class JupyterNotebook(
  val metadata: JupyterMetadata = JupyterMetadata(jackson.createObjectNode()),
  var nbformat: Int = 4,
  var nbformatMinor: Int = 5,
) {
  // Changed under write actions by swapping the whole list, so readers on any thread see one state.
  @Volatile
  private var cells: List<JupyterCell> = emptyList()

  /**
   * Listeners to the outputs and runs of this notebook's cells.
   */
  val listeners: JupyterNotebookListeners = JupyterNotebookListeners()

  /**
   * The nbformat version, e.g. "4.5".
   */
  val version: String
    get() = "$nbformat.$nbformatMinor"

  /**
   * A snapshot of the cells in order.
   */
  fun computeCells(): List<JupyterCell> = cells

  fun cellsCount(): Int = cells.size

  fun getCell(index: Int): JupyterCell = cells[index]

  fun getCellOrNull(index: Int): JupyterCell? = cells.getOrNull(index)

  /**
   * The cell with [id] and its index; null when no cell has it.
   */
  fun getCellById(id: String): IndexedValue<JupyterCell>? = cells.withIndex().firstOrNull { it.value.id == id }

  /**
   * Appends a new cell after [init] has filled it.
   */
  fun addCell(init: JupyterCell.() -> Unit): JupyterCell = JupyterCell().apply(init).also { cells = cells + it }

  /**
   * Replaces all cells at once; the document sync uses it to follow inserted, removed and edited cells.
   */
  fun setCells(newCells: List<JupyterCell>) {
    // Copied, so later changes to the caller's list cannot change the cells without a new
    // assignment.
    cells = newCells.toList()
  }

  /**
   * From metadata language_info.name, else kernelspec.language, looked up among the known languages
   * regardless of case; null when neither is given or the language is unknown.
   */
  val language: Language?
    get() {
      // language_info wins over kernelspec. A name that is not text, or is blank, falls through to
      // the next source.
      val name = listOf(metadata.getObject("language_info")?.getJsonNode("name"), metadata.getObject("kernelspec")?.getJsonNode("language"))
                   .firstNotNullOfOrNull { node -> node?.takeIf { it.isTextual }?.asText()?.takeIf { it.isNotBlank() } } ?: return null
      // Tries the exact ID, then the ID with its first letter upper-cased ("python" gives
      // "Python"), then a case-insensitive scan of every registered language.
      return Language.findLanguageByID(name)
             ?: Language.findLanguageByID(name.replaceFirstChar { it.uppercaseChar() })
             ?: Language.getRegisteredLanguages().firstOrNull { it.id.equals(name, ignoreCase = true) }
    }

  /**
   * The metadata's language_info; null when it has none or no name. Missing required fields are
   * empty.
   */
  val languageInfo: LanguageInfo?
    get() {
      val info = metadata.getObject("language_info") ?: return null
      // Any scalar counts, so a numeric version such as 3 reads as "3". Objects and arrays count
      // as absent.
      fun text(key: String) = info.getJsonNode(key)?.takeIf { it.isValueNode }?.asText()
      // The `return null` inside the argument list leaves the getter when there is no name.
      return LanguageInfo(text("name") ?: return null, text("version").orEmpty(), text("mimetype").orEmpty(),
                          text("file_extension").orEmpty(), text("pygments_lexer"), text("codemirror_mode"),
                          text("nbconvert_exporter"))
    }

  /**
   * The text form: per cell its marker line ([markerOf]) and then its source lines, cells joined by
   * "\n". Line breaks inside sources become "\n".
   */
  fun asSource(): String = cells.joinToString("\n") { markerOf(it.cellType) + "\n" + it.source.replace("\r\n", "\n").replace('\r', '\n') }

  /**
   * The nbformat 4 JSON of the notebook. It shares the metadata and output nodes of the model.
   */
  val json: ObjectNode
    get() = jackson.createObjectNode().also {
      // Cell ids exist from nbformat 4.5 on, so they are written only for 4.5 or a later major
      // version.
      it.putArray("cells").also { array -> cells.forEach { cell -> array.add(cell.toJson(withId = nbformat > 4 || nbformatMinor >= 5)) } }
      // This is the model's own metadata node, not a copy, so editing the returned JSON edits the
      // notebook.
      it.set<JsonNode>("metadata", metadata.content)
      it.put("nbformat", nbformat)
      it.put("nbformat_minor", nbformatMinor)
    }

  /**
   * Writes [json] as Jupyter does: indent of one space, keys sorted, non-ASCII text as is, a line
   * separator after the last line too. [lineSeparator] defaults to "\n".
   */
  fun writeJson(writer: Writer, lineSeparator: String?) {
    val separator = lineSeparator ?: "\n"
    writeJsonNode(json, writer, 0, separator)
    // The closing separator ends the file with a line break, as in "}\n".
    writer.write(separator)
  }

  companion object {
    /**
     * Each marker must map back to the same type in [cellTypeOfMarker], or cells change type on a
     * round trip.
     */
    fun markerOf(cellType: JupyterCellType): String = when (cellType) {
      JupyterCellType.CODE -> "#%%"
      JupyterCellType.MARKDOWN -> "#%% md"
      JupyterCellType.RAW -> "#%% raw"
      JupyterCellType.SQL -> "#%% sql"
      JupyterCellType.DATA_INPUT -> "#%% data_input"
    }

    /**
     * The cell type that a marker line starts, or null when [line] is not a marker. A line starting
     * with "#%%" is a marker; its rest names the type, anything unknown (a title) meaning code.
     */
    fun cellTypeOfMarker(line: String): JupyterCellType? {
      // Checked on the line as given, so a marker with leading spaces is ordinary source.
      if (!line.startsWith("#%%")) return null
      // "#%% md" and "#%%markdown" give MARKDOWN. "#%% Load data" gives CODE.
      return when (line.removePrefix("#%%").trim()) {
        "md", "markdown" -> JupyterCellType.MARKDOWN
        "raw" -> JupyterCellType.RAW
        "sql" -> JupyterCellType.SQL
        "data_input" -> JupyterCellType.DATA_INPUT
        else -> JupyterCellType.CODE
      }
    }

    /**
     * Parses nbformat 4 JSON; cells are made from "cells", everything else of cells and metadata is
     * kept as it is.
     */
    fun fromJson(json: ObjectNode): JupyterNotebook {
      // A missing nbformat reads as 4 and a missing minor as 0. Such a notebook is then written
      // without cell ids.
      val notebook = JupyterNotebook(JupyterMetadata(json["metadata"] as? ObjectNode ?: jackson.createObjectNode()),
                                     json["nbformat"]?.asInt() ?: 4,
                                     json["nbformat_minor"]?.asInt() ?: 0)
      // Entries of "cells" that are not objects are skipped.
      json["cells"]?.forEach { cell -> (cell as? ObjectNode)?.let { notebook.cells += JupyterCell.fromJson(it) } }
      return notebook
    }

    /**
     * Parses the text form of [asSource]: each marker line starts a cell. Lines before the first
     * marker form a code cell; an empty text has no cells.
     */
    fun fromSource(text: CharSequence): JupyterNotebook {
      val notebook = JupyterNotebook()
      // Without this, splitting "" would give one empty line and so one empty code cell.
      if (text.isEmpty()) return notebook
      var current: JupyterCell? = null
      val lines = mutableListOf<String>()
      fun finishCell() {
        current?.source = lines.joinToString("\n")
        lines.clear()
      }
      // Splitting on "\n" alone keeps any "\r" inside source lines. Only marker detection ignores
      // it.
      for (line in text.split("\n")) {
        val type = cellTypeOfMarker(line.trimEnd('\r'))
        // Text before any marker opens an implicit code cell. "x = 1\n#%% md" gives a code cell
        // and then a markdown cell.
        if (type == null && current == null) current = notebook.addCell { cellType = JupyterCellType.CODE }
        if (type == null) {
          lines += line
          continue
        }
        // The previous cell takes its collected lines before the new cell starts collecting.
        finishCell()
        current = notebook.addCell { cellType = type }
      }
      // The last cell has no following marker to finish it.
      finishCell()
      return notebook
    }

    /**
     * At indent 0, {"b":[1],"a":{}} is written as "{\n \"a\": {},\n \"b\": [\n  1\n ]\n}".
     */
    private fun writeJsonNode(node: JsonNode, writer: Writer, indent: Int, separator: String) {
      val (open, close) = when {
        node.isObject -> "{" to "}"
        node.isArray -> "[" to "]"
        // Strings go through [writeJsonString], so non-ASCII text is written as is. Numbers,
        // booleans and null use Jackson's own text.
        node.isTextual -> return writeJsonString(node.textValue(), writer)
        else -> return writer.write(node.toString())
      }
      // Empty containers stay on one line as {} or [].
      if (node.isEmpty) return writer.write(open + close)
      writer.write(open)
      // Object keys are sorted, so the output does not depend on insertion order. Array items keep
      // their order and have no key.
      val entries = if (node.isObject) node.properties().sortedBy { it.key }.map { it.key to it.value } else node.map { null to it }
      entries.forEachIndexed { index, (key, value) ->
        writer.write(if (index == 0) separator else ",$separator")
        writer.write(" ".repeat(indent + 1))
        if (key != null) {
          writeJsonString(key, writer)
          writer.write(": ")
        }
        writeJsonNode(value, writer, indent + 1, separator)
      }
      // The closing bracket goes back to the parent's indent.
      writer.write(separator + " ".repeat(indent) + close)
    }

    private fun writeJsonString(text: String, writer: Writer) {
      val builder = StringBuilder(text.length + 2).append('"')
      for (c in text) {
        when (c) {
          '"' -> builder.append("\\\"")
          '\\' -> builder.append("\\\\")
          '\n' -> builder.append("\\n")
          '\r' -> builder.append("\\r")
          '\t' -> builder.append("\\t")
          '\b' -> builder.append("\\b")
          '\u000C' -> builder.append("\\f")
          else -> if (c < ' ') builder.append("\\u%04x".format(c.code)) else builder.append(c)
        }
      }
      writer.write(builder.append('"').toString())
    }
  }
}
