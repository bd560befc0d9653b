/*
 * Converts both kinds of server config to JSON strings and back by hand, using Jackson nodes. When
 * reading, optional fields that are missing get defaults, but id and name (and uri for configured
 * servers) are required, and text() throws if they are absent. Enums are stored by constant name,
 * and an unknown name falls back to AUTO or NOTEBOOK. Malformed JSON makes readTree throw.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.state

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.jupyter.core.jackson
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterAuthType
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterPythonExecutionMode
import java.net.URI

/**
 * Configs as JSON strings for the settings file. Secrets (token, password) are left out: they live in the password store.
 */
object JupyterServerSerializer {
  fun serializeManaged(config: JupyterManagedServerConfig): String = jackson.createObjectNode().apply {
    put("id", config.id)
    put("name", config.name)
    put("pythonExecutionMode", config.pythonExecutionMode.name)
    // argv is stored as one string, not as an array.
    put("argv", config.argv)
    // Environment variables are stored as a nested object keyed by variable name.
    putObject("environmentVariables").apply { config.environmentVariables.forEach { (k, v) -> put(k, v) } }
  }.toString()

  fun deserializeManaged(text: String): JupyterManagedServerConfig {
    val node = jackson.readTree(text)
    return JupyterManagedServerConfig(
      id = node.text("id"),
      name = node.text("name"),
      pythonExecutionMode = JupyterPythonExecutionMode.entries.firstOrNull { it.name == node.path("pythonExecutionMode").asText() }
                            ?: JupyterPythonExecutionMode.AUTO,
      argv = node.path("argv").asText(JupyterManagedServerConfig.DEFAULT_ARGV),
      environmentVariables = node.path("environmentVariables").properties().associate { it.key to it.value.asText() },
    )
  }

  fun serializeConfigured(config: JupyterConfiguredServerConfig): String = jackson.createObjectNode().apply {
    put("id", config.id)
    put("name", config.name)
    // Stored as text and parsed again with URI(...) when read, which throws if the syntax is
    // invalid.
    put("uri", config.uri.toString())
    put("authType", config.authType.name)
    put("username", config.username)
    put("useSystemProxy", config.useSystemProxy)
    put("reconnectAutomatically", config.reconnectAutomatically)
    put("isLocal", config.isLocal)
  }.toString()

  fun deserializeConfigured(text: String): JupyterConfiguredServerConfig {
    val node = jackson.readTree(text)
    // Token and password come back empty because they are not in the JSON. Missing flags read as
    // false and a missing username reads as "".
    return JupyterConfiguredServerConfig(
      id = node.text("id"),
      name = node.text("name"),
      uri = URI(node.text("uri")),
      authType = JupyterAuthType.entries.firstOrNull { it.name == node.path("authType").asText() } ?: JupyterAuthType.NOTEBOOK,
      token = "",
      password = "",
      username = node.path("username").asText(""),
      useSystemProxy = node.path("useSystemProxy").asBoolean(false),
      reconnectAutomatically = node.path("reconnectAutomatically").asBoolean(false),
      isLocal = node.path("isLocal").asBoolean(false),
    )
  }

  /**
   * Throws when the field is absent, so a stored config without id, name or uri fails to load
   * rather than getting a made-up value.
   */
  private fun JsonNode.text(field: String): String = get(field)?.asText() ?: error("No '$field' in a stored Jupyter server config")
}
