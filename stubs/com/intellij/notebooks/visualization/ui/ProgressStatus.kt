// Stand-in for the notebook platform's execution progress of a cell, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

enum class ProgressStatus { NOT_STARTED, QUEUED, RUNNING, CANCELLED, STOPPED_OK, STOPPED_ERROR }
