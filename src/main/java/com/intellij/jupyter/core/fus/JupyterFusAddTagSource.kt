package com.intellij.jupyter.core.fus

/** Where the add-tag dialog was opened from. */
enum class JupyterFusAddTagSource { CELL_TOOLBAR, CONTEXT_MENU, ACTION }
