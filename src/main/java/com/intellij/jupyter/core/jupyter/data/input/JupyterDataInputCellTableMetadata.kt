package com.intellij.jupyter.core.jupyter.data.input

/**
 * The database table a data input cell reads, when it reads one instead of a file. Stored in the cell's
 * metadata under [KEY].
 */
data class JupyterDataInputCellTableMetadata(
  val dataSourceUniqueId: String? = null,
  val tableObjectPath: String? = null,
) {
  companion object {
    /**
     * A key apart from the file metadata's key, so writing one entry leaves the other alone.
     */
    const val KEY: String = "data_input_table"
  }
}
