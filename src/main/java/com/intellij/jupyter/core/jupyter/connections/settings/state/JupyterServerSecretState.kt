/*
 * Keeps Jupyter server passwords and tokens in the IDE's PasswordSafe, under keys built from each
 * config's id. The save methods write secrets taken from a config. The getUpdate methods read them
 * back into a copy of the config, and removeConfiguredSecret deletes both entries for an id.
 * Entries that are missing read back as empty strings.
 */
package com.intellij.jupyter.core.jupyter.connections.settings.state

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig

object JupyterServerSecretState {
  fun saveConfiguredSettings(config: JupyterConfiguredServerConfig) {
    // Each secret goes into the password slot of Credentials, with no user name.
    PasswordSafe.instance.set(config.getPasswordCredentials(), Credentials(null, config.password))
    PasswordSafe.instance.set(config.getTokenCredentials(), Credentials(null, config.token))
  }

  fun saveManagedSettings(config: JupyterManagedServerConfig) {
    // Managed servers store only a password, and no token entry is written.
    PasswordSafe.instance.set(config.getPasswordCredentials(), Credentials(null, config.password))
  }

  fun getUpdateManagedSettings(config: JupyterManagedServerConfig): JupyterManagedServerConfig {
    // Passes false to toString, while the configured variant passes true, which clears the
    // one-time string after conversion.
    val password = PasswordSafe.instance.get(config.getPasswordCredentials())?.password?.toString(false) ?: ""
    return config.copy(password = password)
  }

  fun getUpdateConfiguredSettings(config: JupyterConfiguredServerConfig): JupyterConfiguredServerConfig {
    val token = PasswordSafe.instance.get(config.getTokenCredentials())?.password?.toString(true) ?: ""
    val password = PasswordSafe.instance.get(config.getPasswordCredentials())?.password?.toString(true) ?: ""
    return config.copy(token = token, password = password)
  }

  fun removeConfiguredSecret(config: JupyterServerConfig) {
    // Setting null deletes the entry. Because the method accepts any JupyterServerConfig, it can
    // clear a managed config's entries too.
    PasswordSafe.instance.set(config.getPasswordCredentials(), null)
    PasswordSafe.instance.set(config.getTokenCredentials(), null)
  }

  private fun JupyterServerConfig.getPasswordCredentials(): CredentialAttributes {
    // The suffix gives each id separate password and token entries, so configs with different ids
    // never share one.
    return CredentialAttributes(generateServiceName("Jupyter", "$id password"))
  }

  private fun JupyterServerConfig.getTokenCredentials(): CredentialAttributes {
    return CredentialAttributes(generateServiceName("Jupyter", "$id token"))
  }
}
