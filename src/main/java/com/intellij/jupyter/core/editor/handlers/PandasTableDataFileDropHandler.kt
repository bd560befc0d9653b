package com.intellij.jupyter.core.editor.handlers

import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import java.io.File

/**
 * Reads table files into pandas data frames in Python notebooks (and notebooks of no known language).
 * The frame is named after the context's variable name, else `df`, `df1`, ... by the file's index.
 */
class PandasTableDataFileDropHandler : TableDataFileDropHandler {
  /**
   * Keys are lower case without a dot. %s gets the quoted path, e.g. tsv gives read_csv('a.tsv',
   * sep='\t').
   */
  private val readers = mapOf(
    "csv" to "read_csv(%s)",
    "tsv" to "read_csv(%s, sep='\\t')",
    "json" to "read_json(%s)",
    "xlsx" to "read_excel(%s)",
    "xls" to "read_excel(%s)",
    "parquet" to "read_parquet(%s)",
    "feather" to "read_feather(%s)",
  )

  override fun isApplicable(notebook: JupyterNotebook, extension: String): Boolean {
    val language = notebook.language?.id
    // A notebook without a language counts as Python. The extension is matched as given, and
    // findApplicable lower-cases it.
    return extension in readers && (language == null || language.equals("python", ignoreCase = true))
  }

  override fun generateCellCode(context: TableDataFileDropHandlerContext): String {
    // Lower-cased again because the context keeps the file's own case. Throws for extensions that
    // isApplicable rejects.
    val reader = readers[context.extension.lowercase()] ?: error("No reader for .${context.extension}")
    // Index 0 gives df and index 2 gives df2. A given variable name always wins.
    val name = context.variableName ?: if (context.index == 0) "df" else "df${context.index}"
    val path = pathFor(context)
    // Repeating the name on the last line makes the cell display the frame.
    return "import pandas as pd\n\n$name = pd.${reader.format(pythonString(path))}\n$name"
  }

  /** Relative to the notebook's folder when dropped, so the notebook can move with its data; absolute to run. */
  private fun pathFor(context: TableDataFileDropHandlerContext): String {
    val absolute = context.file.absoluteFile
    if (context.codeGenerationContext == DataInputCodeGenerationContext.FOR_EXECUTION) return absolute.path
    // A notebook path without a parent folder keeps the absolute path.
    val notebookDir = File(context.notebookFile.file.path).absoluteFile.parentFile ?: return absolute.path
    // relativize throws when the paths have different roots, and the absolute path is used then.
    // Notebook /p/n.ipynb with /p/data/a.csv gives data/a.csv; /q/a.csv stays absolute because it
    // would start with "..".
    return runCatching { absolute.toPath().let { notebookDir.toPath().relativize(it).toString() } }
             .getOrNull()?.takeIf { !it.startsWith("..") } ?: absolute.path
  }

  /**
   * Backslashes are escaped first, so the escapes added for quotes are not doubled. C:\d\it's.csv
   * gives 'C:\\d\\it\'s.csv'.
   */
  private fun pythonString(text: String): String = "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'"
}
