// Stand-in for the host IDE's kinds of action UI, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

interface ActionUiKind {
  companion object {
    @JvmField val NONE: ActionUiKind = object : ActionUiKind {}
    @JvmField val TOOLBAR: ActionUiKind = object : ActionUiKind {}
    @JvmField val POPUP: ActionUiKind = object : ActionUiKind {}
  }
}
