// Stand-in for the host IDE's input validation of a dialog field, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

fun interface DialogValidation {
  /** Null when the input is valid. */
  fun validate(): ValidationInfo?
}
