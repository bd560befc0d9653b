/*
 * Pairs a link's display text with its URL.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

data class HelpLink(val text: String, val url: String)
