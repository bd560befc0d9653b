package com.intellij.jupyter.core.jupyter.actions

/** Where a cell action goes relative to the current cell. */
enum class ActionDestination { UP, DOWN }
