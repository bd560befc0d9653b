/*
 * Declares the string ids of the notifications raised by remote Jupyter file operations, such as
 * sync, reload, delete, rename and copy, and exposes them to the platform through the
 * NotificationIdsHolder interface. The ids live as constants in the companion object, so callers
 * can reference them when building notifications.
 */
package com.intellij.jupyter.core.statistics

import com.intellij.notification.impl.NotificationIdsHolder

class JupyterRemoteNotificationsIdsHolder : NotificationIdsHolder {

  companion object {
    const val ALL_FILES_ARE_UP_TO_DATE = "all.files.are.up.to.date"
    const val RELOAD_FILE_FROM_SERVER_ERROR = "reload.file.from.server.error"
    const val SERVER_CONNECTION_ERROR = "server.connection.error"
    const val CANNOT_DELETE_NON_EMPTY_DIRECTORY = "cannot.delete.non.empty.directory"
    const val CANNOT_DELETE = "cannot.delete"
    const val UNKNOWN_REMOTE_FILE_STATUS_COPYING_ABORTED = "unknown.remote.file.status.copying.aborted"
    const val REMOTE_FILE_RENAME_EXCEPTION = "remote.file.rename.exception"
  }

  /**
   * Returns all seven companion constants in declaration order; a constant added above is reported
   * only once it is also listed here.
   */
  override fun getNotificationIds(): List<String> {
    return listOf(ALL_FILES_ARE_UP_TO_DATE,
                  RELOAD_FILE_FROM_SERVER_ERROR,
                  SERVER_CONNECTION_ERROR,
                  CANNOT_DELETE_NON_EMPTY_DIRECTORY,
                  CANNOT_DELETE,
                  UNKNOWN_REMOTE_FILE_STATUS_COPYING_ABORTED,
                  REMOTE_FILE_RENAME_EXCEPTION)
  }
}
