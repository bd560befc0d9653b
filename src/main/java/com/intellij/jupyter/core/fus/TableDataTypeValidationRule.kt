/*
 * Checks the table-type field of usage events against the values TableDataTypeStringValueProvider
 * can produce and rejects any other string.
 */
package com.intellij.jupyter.core.fus

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule

/**
 * Accepts only the table kinds [TableDataTypeStringValueProvider] reports.
 */
class TableDataTypeValidationRule : CustomValidationRule() {
  override fun getRuleId(): String = "jupyter_table_data_type"

  /**
   * Matches against the kind names, not the mime types: "DATAFRAME" and NOT_ANY are accepted,
   * "text/html" is rejected.
   */
  override fun doValidate(data: String, context: EventContext): ValidationResultType =
    if (data == TableDataTypeStringValueProvider.NOT_ANY || TableDataTypeStringValueProvider.TYPES_BY_MIME.any { it.second == data })
      ValidationResultType.ACCEPTED
    else ValidationResultType.REJECTED
}
