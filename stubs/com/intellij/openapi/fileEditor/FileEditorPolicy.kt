// Stand-in for the host IDE's policies of where a provider's editor goes, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

/**
 * The host also has PLACE_BEFORE_DEFAULT_EDITOR and PLACE_AFTER_DEFAULT_EDITOR.
 */
enum class FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR }
