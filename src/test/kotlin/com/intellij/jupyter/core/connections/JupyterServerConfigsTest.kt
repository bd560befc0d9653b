/*
 * Checks JupyterConnectionSettingsManager across fixtures that share one directory, so settings
 * written by one fixture are read back when the next starts. Tests cover listener events and
 * cleared file and module bindings on add, update and remove; persistence in
 * jupyter-settings-v2.xml; the licence gate on configured servers; the order in which a notebook's
 * server is chosen; and a kill when a running notebook is rebound. paid sets the test licence
 * stamp around a block and is also used by JupyterRemoteServerTest.
 */
package com.intellij.jupyter.core.connections

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.connections.JupyterRemoteServerTest.Companion.until
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterManagedServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.listeners.JupyterConnectionSettingsListener
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterModuleConfigState
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterVirtualFileConfigState
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteVirtualFile
import com.intellij.jupyter.core.premium.JupyterLicence
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.openapi.module.ModuleManager
import com.intellij.ui.LicensingFacade
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Server configurations: storage across restarts, the licence gate, and which server a notebook gets. */
class JupyterServerConfigsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Fetched on each use rather than stored, because each fixture starts its own application.
   */
  private val manager get() = JupyterConnectionSettingsManager.getInstance()
  /**
   * On a fresh start this is the only config listed.
   */
  private val default = JupyterManagedServerConfig.DEFAULT

  private fun open() = NotebookFixture(dir, "nb.ipynb", NotebookFixture.notebook("python", "code" to "x = 1"))

  @Test
  fun `configs are added, updated and removed with their bindings, and kept across a restart`() {
    val a = JupyterManagedServerConfig.new("A").copy(password = "secret")
    val b = JupyterManagedServerConfig.new("B")
    open().use { f ->
      assertEquals(listOf(default), manager.getAll())
      val events = mutableListOf<String>()
      manager.addListener(object : JupyterConnectionSettingsListener {
        override fun connectionAdded(config: JupyterServerConfig) { events += "added ${config.name}" }
        override fun connectionUpdated(old: JupyterServerConfig, new: JupyterServerConfig) { events += "updated ${old.name}>${new.name}" }
        override fun connectionRemoved(config: JupyterServerConfig) { events += "removed ${config.name}" }
      }, f.project)
      manager.addOrUpdateConfig(a)
      manager.addOrUpdateConfig(b)
      // The copy keeps a's id, so it is reported as an update, "updated A>A2", and not as an add.
      manager.addOrUpdateConfig(a.copy(name = "A2"))
      val module = ModuleManager.getInstance(f.project).modules.single().moduleFilePath
      manager.setConfigForFile(f.file, b)
      manager.setConfigForModule(f.project, module, a)
      manager.removeConfigForModule(f.project, module)
      // Once the module binding is removed, the module falls back to the default.
      assertEquals(default, manager.getConfigForModule(f.project, module))
      manager.setConfigForModule(f.project, module, b)
      // Removing b also clears the file binding and the module binding that pointed at it, as the
      // two null checks below show.
      manager.removeConfig(b)
      assertEquals(listOf("added A", "added B", "updated A>A2", "removed B"), events)
      assertNull(JupyterVirtualFileConfigState.getInstance().getFileConfig(f.file))
      assertNull(JupyterModuleConfigState.getInstance(f.project).getModuleConfig(module))
    }
    // After close, the settings file under the fixture's config directory holds a's id.
    assertTrue(Files.readString(dir.resolve("config/options/jupyter-settings-v2.xml")).contains(a.id))
    // After reopening, the list holds only the renamed A, equal to a copy of a named A2. B is gone
    // and the default is not listed.
    open().use { assertEquals(listOf(a.copy(name = "A2")), manager.getAll()) }
  }

  @Test
  fun `configured servers are listed and stored only with a paid licence`() {
    val remote = JupyterConfiguredServerConfig.new("http://127.0.0.1:1/", "remote", JupyterTokenAuthParams("t0k"))
    open().use {
      // Without paid the licence is absent, so the configured server is neither listed nor known
      // as an authority.
      assertFalse(JupyterLicence.isPaidVersion())
      manager.addOrUpdateConfig(remote)
      assertEquals(listOf(default), manager.getAll())
      assertTrue(manager.getKnownAuthorities().isEmpty())
    }
    // Rereads the settings file on each call.
    val stored = { Files.readString(dir.resolve("config/options/jupyter-settings-v2.xml")).contains(remote.id) }
    assertFalse(stored())
    paid {
      open().use { manager.addOrUpdateConfig(remote) }
      assertTrue(stored())
      open().use {
        // After a restart the configured server is listed after the default, and its name is the
        // only known authority.
        assertEquals(listOf(default, remote), manager.getAll())
        assertEquals(listOf("remote"), manager.getKnownAuthorities())
      }
    }
  }

  @Test
  fun `a notebook gets its remote server, else its file's, else its module's, else the default`() = paid {
    open().use { f ->
      val (a, b) = listOf("A", "B").map { JupyterManagedServerConfig.new(it).also(manager::addOrUpdateConfig) }
      val remote = JupyterConfiguredServerConfig.new("http://127.0.0.1:1/", "srv").also(manager::addOrUpdateConfig)
      fun chosen(file: com.intellij.openapi.vfs.VirtualFile = f.file) =
        manager.getConfigForVirtualFileOrDefault(BackedNotebookVirtualFile.takeBackend(file), f.project)
      // With no bindings the default is chosen.
      assertEquals(default, chosen())
      manager.setConfigForModule(f.project, ModuleManager.getInstance(f.project).modules.single().moduleFilePath, a)
      assertEquals(a, chosen())
      manager.setConfigForFile(f.file, b)
      // A file binding wins over the module binding.
      assertEquals(b, chosen())
      manager.setConfigForFile(f.file, default)
      // Binding the file to the default falls back to the module's config rather than returning
      // the default.
      assertEquals(a, chosen())
      // A remote file under authority "srv" gets the configured server for that authority,
      // whatever the bindings.
      assertEquals(remote, chosen(JupyterRemoteVirtualFile(JupyterRemotePath.parse("srv", "x.ipynb"), false)))
    }
  }

  @Test
  fun `choosing another server for a notebook kills its running execution`() {
    // The two-minute sleep keeps the kernel busy while the config is switched.
    NotebookFixture(dir, "nb.ipynb", NotebookFixture.notebook("python", "code" to "import time\ntime.sleep(120)")).use { f ->
      f.action("NotebookRunCellAction")
      val execution = JupyterExecutionManager.getInstance(f.project, f.file)
      until("the run") { execution.isKernelWorking() }
      manager.setConfigForFile(f.file, JupyterManagedServerConfig.new("other").also(manager::addOrUpdateConfig))
      // Polls until the execution has no session left.
      until("the kill") { !execution.hasSession() }
    }
  }

  companion object {
    /** Runs [block] with the licence that only a test may grant. */
    fun <T> paid(block: () -> T): T {
      LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, "test")
      // The stamp is cleared in finally, so it is reset even when the block throws.
      try { return block() } finally { LicensingFacade.getInstance().setConfirmationStampForTests(JupyterLicence.PRODUCT_CODE, null) }
    }
  }
}
