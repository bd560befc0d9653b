package com.intellij.jupyter.core.editor

/**
 * PropertiesComponent key; true means the user chose not to see the CEF-unsupported warning again.
 */
internal const val DO_NOT_SHOW_CEF_UNSUPPORTED_MESSAGE: String = "jupyter.cef.unsupported.notification.disabled"
