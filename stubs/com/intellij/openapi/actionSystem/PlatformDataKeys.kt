// Stand-in for the host IDE's platform data keys, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem

import com.intellij.psi.PsiFile

object PlatformDataKeys {
  @JvmField val PSI_FILE: DataKey<PsiFile> = CommonDataKeys.PSI_FILE
  @JvmField val CONTEXT_COMPONENT: DataKey<java.awt.Component> = DataKey.create("contextComponent")
  @JvmField val COPY_PROVIDER: DataKey<Any> = DataKey.create("copyProvider")
}
