package com.intellij.jupyter.core.fus

/** How the add-tag dialog was closed. */
enum class JupyterFusAddTagResult { ADDED, CANCELLED }
