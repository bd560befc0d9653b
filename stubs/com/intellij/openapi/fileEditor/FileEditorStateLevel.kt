// Stand-in for the host IDE's levels of file editor state, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

/**
 * The host also has UNDO and NAVIGATION.
 */
enum class FileEditorStateLevel { FULL }
