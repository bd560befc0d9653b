package com.intellij.jupyter.core.premium

import com.intellij.ui.LicensingFacade

/**
 * Paid features (configured remote servers) are available only while the host reports a licence for [PRODUCT_CODE].
 */
object JupyterLicence {
  const val PRODUCT_CODE: String = "JUPYTER"

  /**
   * Any confirmation stamp counts; its content is not checked.
   */
  fun isPaidVersion(): Boolean = LicensingFacade.getInstance().getConfirmationStamp(PRODUCT_CODE) != null
}
