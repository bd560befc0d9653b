package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * What a data input cell reads: a file, by its path relative to the notebook's folder, into [variableName].
 * Stored in the cell's metadata under [KEY].
 */
data class JupyterDataInputCellMetadata(
  val notebookRelativedFilePath: String? = null,
  val variableName: String = DEFAULT_VARIABLE_NAME,
) {
  /** This metadata pointing at [filePath], stored relative to the folder of the notebook at [notebookAbsolutePath]. */
  fun copy(filePath: Path, project: Project, notebookAbsolutePath: Path): JupyterDataInputCellMetadata {
    val folder = notebookAbsolutePath.toAbsolutePath().parent
    // Relativized only when both paths are absolute with the same root, e.g. notebook /a/nb.ipynb
    // and file /a/data/x.csv give data/x.csv. Other paths are stored as given.
    val relative = if (folder != null && filePath.isAbsolute && filePath.root == folder.root) folder.relativize(filePath) else filePath
    // '/' separators, so the stored path reads the same on every OS.
    return copy(notebookRelativedFilePath = relative.toString().replace('\\', '/'))
  }

  /** The file's absolute path for the notebook at [notebookPath], or null when no file is set. */
  fun getFilePath(notebookPath: Path): Path? {
    // Missing or blank means no file.
    val relative = notebookRelativedFilePath?.takeIf { it.isNotBlank() } ?: return null
    // Resolved against the notebook's folder; an absolute stored path resolves to itself, and
    // normalize folds "..".
    return notebookPath.toAbsolutePath().parent.resolve(relative).normalize()
  }

  companion object {
    const val KEY: String = "data_input"
    const val DEFAULT_VARIABLE_NAME: String = "df"

    fun getDefault(): JupyterDataInputCellMetadata = JupyterDataInputCellMetadata()
  }
}
