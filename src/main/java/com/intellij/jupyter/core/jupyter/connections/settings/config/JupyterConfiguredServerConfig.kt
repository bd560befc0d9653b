/*
 * Holds one user-configured Jupyter server's address, chosen auth kind and connection flags, and
 * turns them into connection parameters. Reading authParams resolves credentials afresh each time
 * and builds the auth object that matches authType; getConnectionParameters wraps that with the
 * URI and proxy and reconnect flags. withAuth and withBaseUri return changed copies, and the
 * companion's new builds a blank config and then applies the given auth through withAuth.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.config

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.connections.JupyterConnectionParameters
import com.intellij.jupyter.core.jupyter.connections.auth.JupyterAuthParams
import com.intellij.jupyter.core.jupyter.connections.auth.hub.JupyterHubAuthParams
import com.intellij.jupyter.core.jupyter.connections.auth.sagemaker.JupyterSagemakerAuthParams
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.jupyter.core.jupyter.connections.auth.utils.JupyterNoteAuthUtils
import com.intellij.jupyter.core.jupyter.connections.runtime.JupyterHttpParams
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.getQueryParameters
import org.jetbrains.annotations.Nls
import java.net.URI
import java.util.UUID

data class JupyterConfiguredServerConfig(
  override val id: String,
  override val name: @NlsSafe String,
  val uri: URI,
  val authType: JupyterAuthType = JupyterAuthType.NOTEBOOK,
  val token: String,
  val password: String,
  val username: String,
  val useSystemProxy: Boolean,
  val reconnectAutomatically: Boolean,
  override val isLocal: Boolean = false,
) : JupyterServerConfig {

  // Blank credentials fall back to the values found in the URI.
  val authParams: JupyterAuthParams
    get() {
      val username = username.takeIf { it.isNotBlank() } ?: JupyterNoteAuthUtils.getUserFromPath(uri) ?: ""
      val password = password.takeIf { it.isNotBlank() } ?: uri.getQueryParameters()["password"] ?: ""
      val token = token.takeIf { it.isNotBlank() } ?: uri.getQueryParameters()["token"] ?: ""
      // Only HUB uses the resolved username and password, and SageMaker auth takes none of the
      // resolved values.
      return when (authType) {
        JupyterAuthType.NOTEBOOK -> JupyterTokenAuthParams(token)
        JupyterAuthType.HUB -> JupyterHubAuthParams(token, username, password)
        JupyterAuthType.AWS_SAGE_MAKER -> JupyterSagemakerAuthParams()
      }
    }

  override fun getConnectionParameters(project: Project, notebookVirtualFile: BackedNotebookVirtualFile?): JupyterConnectionParameters {
    // Because authParams is a getter, credentials taken from the URI query are read at the moment
    // this is called.
    val httpParams = JupyterHttpParams(uri, authParams, authority, useSystemProxy, reconnectAutomatically)
    return JupyterConnectionParameters(id, httpParams, null, null)
  }

  /**
   * Each auth kind sets the matching authType. Fields that kind does not carry keep their old
   * values, so switching from hub to token auth leaves username and password in place. Any other
   * subclass throws IllegalStateException.
   */
  fun withAuth(authParams: JupyterAuthParams): JupyterConfiguredServerConfig {
    return when (authParams) {
      is JupyterTokenAuthParams -> copy(
        authType = JupyterAuthType.NOTEBOOK,
        token = authParams.token,
      )
      is JupyterHubAuthParams -> copy(
        authType = JupyterAuthType.HUB,
        token = authParams.token,
        password = authParams.password,
        username = authParams.username,
      )
      is JupyterSagemakerAuthParams -> copy(
        authType = JupyterAuthType.AWS_SAGE_MAKER
      )
      else -> throw IllegalStateException("Unknown auth params ${authParams::class.java.name}")
    }
  }

  fun withBaseUri(baseURI: URI): JupyterConfiguredServerConfig {
    // Only the URI changes, and id, name and credentials stay the same.
    return copy(uri = baseURI)
  }

  companion object {
    val CONNECTION_NAME: @Nls String = JupyterBundle.message("jupyter.connection.name.configured")

    fun new(
      url: String = "",
      name: String = CONNECTION_NAME,
      authParams: JupyterAuthParams = JupyterTokenAuthParams(""),
    ): JupyterConfiguredServerConfig {
      // The random UUID makes each call's id distinct. The empty credentials here are then
      // replaced by whatever withAuth copies in.
      return JupyterConfiguredServerConfig(
        id = UUID.randomUUID().toString(),
        uri = URI(url),
        name = name,
        authType = JupyterAuthType.NOTEBOOK,
        token = "",
        password = "",
        username = "",
        useSystemProxy = false,
        reconnectAutomatically = false,
        isLocal = false,
      ).withAuth(authParams)
    }
  }
}
