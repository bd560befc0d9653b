/*
 * Extension point through which contributors supply data sources for data input cells: project
 * files, database tables, display names for source ids and recognized data file extensions, plus a
 * suspendable hook that prepares dependencies before a notebook runs.
 */
package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface JupyterDataInputValuesContributorExtensionPoint {
  companion object {
    val EP_NAME = ExtensionPointName.create<JupyterDataInputValuesContributorExtensionPoint>("com.intellij.jupyter.core.jupyter.data.input.jupyterDataInputValuesContributorExtensionPoint")
  }

  fun getFiles(project: Project): List<VirtualFile>
  fun getTables(project: Project): List<TableInfo>
  /**
   * Returns null when this contributor does not know the given source id.
   */
  fun getNameOfDataSource(project: Project, dataSourceUniqueId: String): @NlsSafe String?

  fun getDataFileExtensions(): Set<String>

  suspend fun checkAndInstallDependenciesBeforeExecution(
    project: Project,
    notebookVirtualFile: BackedNotebookVirtualFile,
  )

  /**
   * Describes one table, tied back to its source through dataSourceUniqueId.
   */
  data class TableInfo(
    val dataSourceUniqueId: String,
    val connectionName: String,
    val tableObjectPath: String,
    /**
     * Table name is not translated
     */
    val tableName: @NlsSafe String,
    val schemaName: String,
  )
}
