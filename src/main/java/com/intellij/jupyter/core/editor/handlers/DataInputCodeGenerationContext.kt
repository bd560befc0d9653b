package com.intellij.jupyter.core.editor.handlers

/** Why table-reading code is generated: for cells made from dropped files, or to run a data input cell. */
enum class DataInputCodeGenerationContext { ON_DROP, FOR_EXECUTION }
