// Stand-in for the host IDE's statistics validation verdicts, so that the plug-in runs outside the IDE.
package com.intellij.internal.statistic.eventLog.validator

enum class ValidationResultType { ACCEPTED, REJECTED, THIRD_PARTY }
