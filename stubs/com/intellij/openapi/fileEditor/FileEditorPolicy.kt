// Stand-in for the host IDE's policies of where a provider's editor goes, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

enum class FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR, HIDE_OTHER_EDITORS, PLACE_BEFORE_DEFAULT_EDITOR, PLACE_AFTER_DEFAULT_EDITOR }
