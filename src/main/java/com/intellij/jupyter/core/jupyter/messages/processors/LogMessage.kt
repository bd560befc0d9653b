package com.intellij.jupyter.core.jupyter.messages.processors

/** A log line of the web view. */
data class LogMessage(val message: String = "", val highSeverity: Boolean = false)
