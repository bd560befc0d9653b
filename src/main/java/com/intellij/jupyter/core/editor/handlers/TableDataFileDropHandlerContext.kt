package com.intellij.jupyter.core.editor.handlers

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.project.Project
import java.io.File

/**
 * What a [TableDataFileDropHandler] generates code for: [file] of [extension] into the notebook; [index] is
 * the file's place among the files of this extension. [variableName] is the name the table gets, when given.
 */
data class TableDataFileDropHandlerContext(
  val notebookFile: BackedNotebookVirtualFile,
  val extension: String,
  val project: Project,
  val file: File,
  val codeGenerationContext: DataInputCodeGenerationContext,
  val index: Int,
  val variableName: String? = null,
)
