package com.intellij.jupyter.core.jupyter.connections.settings.config

/** Which interpreter a managed server is started with; AUTO takes the module's one. */
enum class JupyterPythonExecutionMode { AUTO }
