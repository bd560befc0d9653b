// Stand-in for the host IDE's custom validation rule of statistics values, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.validator.rules.impl

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext

abstract class CustomValidationRule {
  abstract fun getRuleId(): String

  protected abstract fun doValidate(data: String, context: EventContext): ValidationResultType
}
