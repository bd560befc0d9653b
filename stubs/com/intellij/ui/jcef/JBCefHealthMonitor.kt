// Stand-in for the host IDE's embedded browser health monitor, so that the plug-in runs outside the IDE: the status is OK unless set.
package com.intellij.ui.jcef

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

class JBCefHealthMonitor private constructor() {
  enum class Status { OK, UNKNOWN, RESTRICTED_BY_APP_ARMOR }

  var status: Status = Status.OK
    set(value) {
      field = value
      ApplicationManager.getApplication().messageBus.syncPublisher(JBCefHealthCheckTopic.TOPIC).onHealthChecked(value)
    }

  fun interface JBCefHealthCheckTopic {
    fun onHealthChecked(status: Status)

    companion object {
      @JvmField
      val TOPIC: Topic<JBCefHealthCheckTopic> = Topic("JBCef health check", JBCefHealthCheckTopic::class.java)
    }
  }

  companion object {
    private val instance = JBCefHealthMonitor()

    @JvmStatic
    fun getInstance(): JBCefHealthMonitor = instance
  }
}
