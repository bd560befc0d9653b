/*
 * Keeps the application-wide registry of Jupyter server configs and picks which one a notebook
 * uses. An in-memory map, loaded on first use from persisted managed and configured entries with
 * their secrets, is combined at read time with configs supplied by JupyterConnectionProvider.
 * Adding, updating and removing configs write both the map and the persisted state, then publish
 * an event through the message bus. For a notebook, the config comes from the remote server's
 * authority, then from the file's stored id, then from its module's stored id, and otherwise from
 * the default chain in getDefaultConfig.
 */
package com.intellij.jupyter.core.jupyter.connections.settings

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterConfigChangeListener
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterConnectionSettingsListener
import com.intellij.jupyter.core.jupyter.connections.settings.provider.JupyterConnectionProvider
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterModuleConfigState
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterServerConfigState
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterServerSecretState
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterVirtualFileConfigState
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getAllJupyterEditors
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.VisibleForTesting

/**
 * Application-level service with one shared instance, obtained through getInstance().
 */
@Service(Service.Level.APP)
class JupyterConnectionSettingsManager : Disposable.Default {

  /**
   * A getter rather than a stored field, so the state instance is looked up again on every access.
   */
  private val configStorage get() = JupyterServerConfigState.getInstance()

  private val jupyterFileConfigStorage get() = JupyterVirtualFileConfigState.getInstance()

  /**
   * The subscription stays active until the given disposable is disposed.
   */
  fun addListener(eventListener: JupyterConnectionSettingsListener, disposable: Disposable) {
    ApplicationManager.getApplication().messageBus.connect(disposable).subscribe(
      JupyterConnectionSettingsListener.JUPYTER_CONFIGS_TOPIC,
      eventListener
    )
  }

  /**
   * Keyed by config id, and loaded on first access. associateBy keeps the last entry for a
   * repeated id, so a configured config whose id matches a managed one replaces it.
   */
  private val settings: MutableMap<String, JupyterServerConfig> by lazy {
    val allConfigs =
      loadManaged() + loadConfigured()

    allConfigs.ifEmpty {
      listOf(JupyterManagedServerConfig.DEFAULT)
    }.associateBy { it.id }.toMutableMap()
  }

  /**
   * Outside unit tests the map starts loading at construction time; in unit tests it loads on its
   * first read.
   */
  init {
    if (!ApplicationManager.getApplication().isUnitTestMode) {
      // load the settings eagerly in the background, except in unit test mode
      launchBackground {
        settings
      }
    }
  }

  /**
   * Managed configs are always listed, but configured ones only with a paid licence. Provider
   * configs are appended after the internal ones without that filter.
   */
  fun getAll(): List<JupyterServerConfig> {
    val isPaid = JupyterLicence.isPaidVersion()

    val serverConfigs = settings.values.toList().filter {
      (it is JupyterManagedServerConfig) || (it is JupyterConfiguredServerConfig && isPaid)
    }

    val additionalConfigs = JupyterConnectionProvider.getConfigs()

    return serverConfigs + additionalConfigs
  }

  /**
   * A config in the internal map wins over a provider config with the same id.
   */
  fun getConfig(configId: String): JupyterServerConfig? {
    val internalConfig = settings[configId]
    if (internalConfig != null) return internalConfig

    val externalConfig = JupyterConnectionProvider.getConfigById(configId)
    if (externalConfig != null) return externalConfig

    return null
  }

  /**
   * When the new config equals the stored one, nothing changes and no event is sent. An update
   * removes the old entry before adding the new one, so for a configured config its secret is
   * deleted and then saved again.
   */
  fun addOrUpdateConfig(config: JupyterServerConfig) {
    val old = getConfig(config.id)
    if (old == config) { return }

    if (old != null) {
      removeInternalConfig(old)
      addInternalConfig(config)
      notifier.connectionUpdated(old, config)
    }
    else {
      addInternalConfig(config)
      notifier.connectionAdded(config)
    }


    launchBackground { }
  }

  /**
   * Only module mappings in currently open projects and the per-file mappings are cleared, so
   * those files and modules fall back to the default config.
   */
  fun removeConfig(config: JupyterServerConfig) {
    removeInternalConfig(config)

    for (project in ProjectManager.getInstance().openProjects) {
      JupyterModuleConfigState.getInstance(project).clearConfig(config.id)
    }
    jupyterFileConfigStorage.clearConfig(config.id)

    notifier.connectionRemoved(config)

    if (!ApplicationManager.getApplication().isUnitTestMode) {
      launchBackground { }
    }
  }

  /**
   * Tries four choices in order: the config with DEFAULT's id, then any managed config, then any
   * config, then the built-in DEFAULT. For example, if getAll returns only provider configs, the
   * first of them is used.
   */
  fun getDefaultConfig(): JupyterServerConfig {
    val configs = getAll()
    return configs.firstOrNull { it.id == JupyterManagedServerConfig.DEFAULT.id }
           ?: configs.firstOrNull { it is JupyterManagedServerConfig }
           ?: configs.firstOrNull()
           ?: JupyterManagedServerConfig.DEFAULT
  }

  @VisibleForTesting
  fun getConfigForModule(project: Project, moduleFilePath: String): JupyterServerConfig {
    val moduleConfigState = JupyterModuleConfigState.getInstance(project)
    val configId = moduleConfigState.getModuleConfig(moduleFilePath)
    return if (configId == null) {
      getDefaultConfig()
    } else {
      getConfig(configId) ?: getDefaultConfig()
    }
  }

  @VisibleForTesting
  fun setConfigForModule(project: Project, modulePath: String, config: JupyterServerConfig) {
    val moduleConfigState = JupyterModuleConfigState.getInstance(project)
    moduleConfigState.registerModuleConfig(modulePath, config.id)
  }

  /**
   * Returns the config that was mapped before removal, or the default config when there was no
   * mapping or its id is unknown.
   */
  fun removeConfigForModule(project: Project, moduleFilePath: String): JupyterServerConfig {
    val moduleConfigState = JupyterModuleConfigState.getInstance(project)
    val configId = moduleConfigState.removeModuleConfig(moduleFilePath)
    return if (configId == null) {
      getDefaultConfig()
    } else {
      getConfig(configId) ?: getDefaultConfig()
    }
  }

  fun getConfigForVirtualFileOrDefault(virtualFile: BackedNotebookVirtualFile?, project: Project): JupyterServerConfig {
    return getConfigForVirtualFile(virtualFile, project) ?: getDefaultConfig()
  }

  /**
   * Returns null for a null file, for an unknown remote authority, or when no module contains the
   * file.
   */
  fun getConfigForVirtualFile(notebookVirtualFile: BackedNotebookVirtualFile?, project: Project): JupyterServerConfig? {
    if (notebookVirtualFile == null) return null
    val virtualFile = notebookVirtualFile.file
    if (virtualFile is JupyterRemoteVirtualFile) {
      // that's a file from remote server
      // we should use its a server config, instead of fetching it from file properties
      val authority = virtualFile.remotePath.authority
      return getConnectionSettingsForAuthority(authority)
    }
    // A stored file config equal to the default comes back as null here, so lookup goes on to the
    // module. A file explicitly set to the default therefore still follows its module's config
    // when the module has one.
    val cachedConfig = getCachedConfigForVirtualFile(virtualFile)
    if (cachedConfig != null) return cachedConfig

    val module = ModuleUtilCore.findModuleForFile(virtualFile, project) ?: return null
    val moduleFilePath = module.moduleFilePath

    return getConfigForModule(project, moduleFilePath)
  }

  fun setConfigForFile(file: VirtualFile, config: JupyterServerConfig) {
    setConfigForFile(file, config.id)
  }

  /**
   * When the id matches no config, the change is still stored and listeners receive null.
   */
  fun setConfigForFile(file: VirtualFile, configId: String) {
    jupyterFileConfigStorage.registerFileConfig(file, configId)
    activeConfigChanged(file, getConfig(configId))
  }

  fun removeConfigForFile(file: VirtualFile) {
    jupyterFileConfigStorage.removeFileConfig(file)
    activeConfigChanged(file, null)
  }

  /** Tells the open editors of [file] that its selected server changed. */
  private fun activeConfigChanged(file: VirtualFile, config: JupyterServerConfig?) {
    // Only backed notebook files send the event, and editors that have no project are skipped.
    val notebookFile = BackedNotebookVirtualFile.takeIfBacked(file) ?: return
    val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(JupyterConfigChangeListener.JUPYTER_SELECTED_CONFIG_CHANGE_TOPIC)
    file.getAllJupyterEditors()?.forEach { editor -> editor.project?.let { publisher.activeConfigChanged(it, editor, notebookFile, config) } }
  }

  fun getKnownAuthorities(): Collection<String> {
    // Mixes configured config names with provider config authorities in one list.
    val configured = configStorage.getAllConfigured().map { it.name }
    val additional = JupyterConnectionProvider.getConfigs().map { it.authority }
    return configured + additional
  }

  /**
   * The first config with a matching authority wins, and internal configs are checked before
   * provider ones.
   */
  fun getConnectionSettingsForAuthority(authority: String): JupyterServerConfig? {
    return getAll().firstOrNull { it.authority == authority } ?:
    JupyterConnectionProvider.getConfigs().firstOrNull { it.authority == authority }
  }

  private fun getCachedConfigForVirtualFile(virtualFile: VirtualFile): JupyterServerConfig? {
    val fileConfigId = jupyterFileConfigStorage.getFileConfig(virtualFile) ?: return null

    // A stored id whose config no longer exists counts as having no file config.
    val config = getConfig(fileConfigId) ?: let {
      // config was removed
      return null
    }

    return if (config == getDefaultConfig()) null else config
  }

  private fun addInternalConfig(config: JupyterServerConfig) {
    // Configured configs also save their secrets separately. Config types other than these two are
    // not stored or added to the map.
    when (config) {
      is JupyterConfiguredServerConfig -> {
        configStorage.addConfigured(config)
        JupyterServerSecretState.saveConfiguredSettings(config)
        settings[config.id] = config
      }

      is JupyterManagedServerConfig -> {
        configStorage.addManaged(config)
        settings[config.id] = config
      }
    }
  }

  private fun removeInternalConfig(config: JupyterServerConfig) {
    // The map entry and the stored secret are removed whatever the config's type; only the
    // persisted entry depends on the subtype.
    settings.remove(config.id)
    JupyterServerSecretState.removeConfiguredSecret(config)

    when (config) {
      is JupyterConfiguredServerConfig -> configStorage.removeConfigured(config)
      is JupyterManagedServerConfig -> configStorage.removeManaged(config)
    }
  }

  private fun loadManaged(): List<JupyterManagedServerConfig> {
    // Each stored managed entry is combined with its saved secret data. When none are stored,
    // DEFAULT is used, so the loaded list is never empty.
    val allManaged = configStorage.getAllManaged().map(JupyterServerSecretState::getUpdateManagedSettings)
    return allManaged.ifEmpty {
      listOf(JupyterManagedServerConfig.DEFAULT)
    }
  }

  private fun loadConfigured(): List<JupyterConfiguredServerConfig> {
    return configStorage.getAllConfigured().map(JupyterServerSecretState::getUpdateConfiguredSettings)
  }

  val isMigrated: Boolean get() = configStorage.isMigrated

  fun setIsMigrated() {
    configStorage.isMigrated = true
  }

  fun isMoreThanOneManaged(): Boolean {
    // Counts the persisted managed entries, not the entries in the in-memory map.
    return getInstance().configStorage.getManagedSize() >= 2
  }

  companion object {
    fun getInstance(): JupyterConnectionSettingsManager = service()
    /**
     * Created once, when the companion object is initialized. Its calls are delivered
     * synchronously to every subscriber of the topic.
     */
    val notifier: JupyterConnectionSettingsListener = ApplicationManager.getApplication().messageBus.syncPublisher(JupyterConnectionSettingsListener.JUPYTER_CONFIGS_TOPIC)
  }
}
