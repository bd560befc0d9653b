package com.intellij.jupyter.core.jupyter.server.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

/**
 * Must equal the id the tool window is registered under, or the lookup returns null.
 */
const val JUPYTER_TOOL_WINDOW_ID: String = "Jupyter"

/** The project's Jupyter tool window, when the IDE has one. */
fun getJupyterToolWindow(project: Project): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow(JUPYTER_TOOL_WINDOW_ID)
