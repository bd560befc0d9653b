package com.intellij.jupyter.core.premium

import com.intellij.openapi.editor.Editor

/**
 * What the availability checks look at: the notebook editor.
 */
class JupyterFeatureAvailabilityContext(val editor: Editor)
