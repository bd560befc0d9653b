/*
 * Turns a list of table files with variable names into cell code, one cell for each file whose
 * extension has a TableDataFileDropHandler in the notebook.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.handlers.DataInputCodeGenerationContext
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandler
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandlerContext
import com.intellij.openapi.project.Project

object JupyterDataInputUtil {
  /**
   * The code of one cell per file that a [TableDataFileDropHandler] can read; files of other types are left out.
   */
  fun generateCells(
    notebookVirtualFile: BackedNotebookVirtualFile,
    project: Project,
    importFiles: List<JupyterDataInputPathWithVariableName>,
    codeGenerationContext: DataInputCodeGenerationContext,
  ): List<String> = importFiles.mapIndexedNotNull { index, importFile ->
    val file = importFile.filePath.toFile()
    // The extension is lower-cased before lookup, so "DATA.CSV" and "data.csv" find the same
    // handler.
    val extension = file.extension.lowercase()
    // Skipped files keep the index of their neighbours unchanged. For example, for [a.csv, b.txt,
    // c.csv] with no handler for txt, cells are made with indices 0 and 2.
    val handler = TableDataFileDropHandler.findApplicable(notebookVirtualFile.notebook, extension) ?: return@mapIndexedNotNull null
    handler.generateCellCode(TableDataFileDropHandlerContext(notebookVirtualFile, extension, project, file, codeGenerationContext, index,
                                                             importFile.variableName))
  }
}
