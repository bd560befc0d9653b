package com.intellij.jupyter.core.fus

/** State of a cell run as reported in usage statistics. */
enum class JupyterFusCellRunStatus { SUCCESS, ERROR, RUNNING, QUEUED, CANCELLED }
