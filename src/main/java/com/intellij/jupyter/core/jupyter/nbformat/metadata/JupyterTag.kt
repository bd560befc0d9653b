package com.intellij.jupyter.core.jupyter.nbformat.metadata

/**
 * One entry of a cell's "tags" metadata list.
 */
data class JupyterTag(val name: String)
