/*
 * Checks the remote-server features against a real jupyter server process. Because the lifecycle
 * is per class, startServer and stopServer can be instance methods: one server, port, token and
 * root directory (holding data.txt and sub/inner.txt) serve every test. Each test goes through
 * withServer, which grants the licence, opens a notebook and registers a configured token-auth
 * config for the server under a given name. Tests cover a kernel session run on the server,
 * project-view nodes for reachable and unreachable servers, and file transfer plus sync between
 * the VFS and the contents API. until polls for asynchronous results.
 */
package com.intellij.jupyter.core.connections

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.connections.JupyterServerConfigsTest.Companion.paid
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.jupyter.JupyterRemoteBundle
import com.intellij.jupyter.core.jupyter.connections.auth.token.JupyterTokenAuthParams
import com.intellij.jupyter.core.jupyter.connections.settings.JupyterConnectionSettingsManager
import com.intellij.jupyter.core.jupyter.connections.settings.config.JupyterConfiguredServerConfig
import com.intellij.jupyter.core.jupyter.connections.settings.state.JupyterVirtualFileConfigState
import com.intellij.jupyter.core.jupyter.remote.projectView.JupyterRemoteAuthorityNodeCache
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteNotLoadedNode
import com.intellij.jupyter.core.jupyter.remote.projectView.node.JupyterRemoteServerNode
import com.intellij.jupyter.core.jupyter.remote.vfs.JupyterRemoteFileSystem
import com.intellij.jupyter.core.jupyter.remote.vfs.file.JupyterContentSyncHelper
import com.intellij.notebooks.core.remote.JupyterRemotePath
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.components.service
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path

/** A configured server with token auth (behind the licence): a local `jupyter server` that the test starts. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JupyterRemoteServerTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Created when the instance is built. It serves as the server's root_dir and is separate from
   * the per-test directory.
   */
  private val root = Files.createTempDirectory("jupyter-root")
  private val token = "s3cret"
  /**
   * The OS picks a free port. The socket is closed again before the server binds that port.
   */
  private val port = ServerSocket(0).use { it.localPort }
  private lateinit var server: Process

  @BeforeAll
  fun startServer() {
    Files.writeString(root.resolve("data.txt"), "data")
    Files.createDirectories(root.resolve("sub")).resolve("inner.txt").also { Files.writeString(it, "inner") }
    // port_retries=0 makes the server fail rather than move to another port, so $port stays
    // correct. Output and errors go to a log file next to the root.
    server = ProcessBuilder("/usr/bin/python3", "-m", "jupyter", "server", "--no-browser", "--allow-root", "--ServerApp.ip=127.0.0.1",
                            "--ServerApp.port=$port", "--ServerApp.port_retries=0", "--ServerApp.token=$token", "--ServerApp.root_dir=$root")
      .redirectErrorStream(true).redirectOutput(root.resolveSibling("${root.fileName}.log").toFile()).start()
    // Polls a TCP connect until it succeeds, up to the 90-second default.
    until("the server listens") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
  }

  @AfterAll
  fun stopServer() {
    // Waits for the process to exit after asking it to stop.
    server.destroy()
    server.waitFor()
  }

  /** Opens a notebook with a configured config for the test's server named [name]; paid only within the test. */
  private fun <T> withServer(name: String, block: (NotebookFixture, JupyterConfiguredServerConfig) -> T): T = paid {
    // The cell prints 6 * 7, so "42" is the output the session test waits for.
    NotebookFixture(dir, "nb.ipynb", NotebookFixture.notebook("python", "code" to "print(6 * 7)")).use { f ->
      val config = JupyterConfiguredServerConfig.new("http://127.0.0.1:$port/", name, JupyterTokenAuthParams(token))
      // This runs inside paid, where configured servers are kept.
      JupyterConnectionSettingsManager.getInstance().addOrUpdateConfig(config)
      block(f, config)
    }
  }

  private fun node(f: NotebookFixture, authority: String): JupyterRemoteServerNode =
    f.project.service<JupyterRemoteAuthorityNodeCache>().getServerNode(authority, null)

  @Test
  fun `a notebook bound to the configured server runs its session there`() = withServer("session") { f, config ->
    val notebook = BackedNotebookVirtualFile.takeBackend(f.file)
    // The token travels as a query parameter on the server's base URL.
    assertEquals("http://127.0.0.1:$port/?token=$token", config.getConnectionParameters(f.project, notebook).httpParams.toUrl())
    // Bound in the store, without the change event: the kill that the event starts in the background would race with the run.
    JupyterVirtualFileConfigState.getInstance().registerFileConfig(f.file, config.id)
    // The run goes to the server bound in the store above.
    f.action("NotebookRunCellAction")
    // Polls the first cell's outputs until one has the trimmed text "42". An absent notebook, cell
    // or output list counts as not yet.
    until("the output") { f.edt { notebook.notebookOrNull?.getCellOrNull(0)?.outputs?.getOutputs().orEmpty().any { it.getTextForCopy()?.trim() == "42" } } }
    val session = JupyterExecutionManager.getInstance(f.project, notebook).session!!
    val sessions = java.net.URI("http://127.0.0.1:$port/api/sessions?token=$token").toURL().readText()
    // The session id from the execution manager must appear in the server's own session list,
    // fetched with the token.
    assertTrue(sessions.contains(session.sessionId), sessions)
  }

  @Test
  fun `navigating a server node connects and lists its files, an unreachable server is reported`() = withServer("nodes") { f, _ ->
    val node = node(f, "nodes")
    (node.getChildren().single() as JupyterRemoteNotLoadedNode).navigate(true)
    // Polls until the node is reachable and its children include the root's file and folder.
    until("the files") { node.isReachable() && node.getChildren().map { it.toString() }.containsAll(listOf("data.txt", "sub")) }
    val sub = node.getChildren().first { it.toString() == "sub" }
    until("the folder's files") { sub.getChildren().map { it.toString() } == listOf("inner.txt") }

    // Another free port with nothing listening, so connections to it are refused. This config has
    // no auth params.
    val closed = ServerSocket(0).use { it.localPort }
    JupyterConnectionSettingsManager.getInstance().addOrUpdateConfig(JupyterConfiguredServerConfig.new("http://127.0.0.1:$closed/", "dead"))
    val dead = node(f, "dead")
    // Clearing first means only notifications from this navigation are counted.
    Notifications.shown.clear()
    dead.navigate(true)
    // The node's label ends in the unreachable message, and it has no children.
    until("the error") { dead.getPresentation().getText().endsWith(JupyterRemoteBundle.message("Jupyter.remote.server.is.unreachable")) }
    assertTrue(dead.getChildren().isEmpty())
    until("the notification") { Notifications.shown.any { it.groupId == "Jupyter Remote Notifications" && it.type == NotificationType.ERROR } }
  }

  @Test
  fun `remote files go up and down through the contents API with the server's timestamps`() = withServer("files") { f, _ ->
    runBlocking {
      // join waits for the connection to finish, so getApi returns an API for the "files"
      // authority.
      node(f, "files").checkAndConnect().join()
      val api = JupyterRemoteFileSystem.getInstance().getApi("files")!!
      fun path(p: String) = JupyterRemotePath.parse("files", p)
      api.createDirectory(path("up"))
      api.writeFileBytes(path("up/a.txt"), "hello".toByteArray())
      assertEquals("hello", String(api.getFileNode(path("up/a.txt"), true)!!.bytes!!))
      val big = ByteArray(3000) { it.toByte() }
      // 3000 bytes go through the writer in chunks of 1000 and 2000 and must read back whole.
      api.fileWriter(path("up/big.bin")).use { it.write(big, 0, 1000); it.write(big, 1000, 2000) }
      assertArrayEquals(big, api.getFileNode(path("up/big.bin"), true)!!.bytes)
      api.rename(path("up/a.txt"), path("up/b.txt"))
      api.copy(path("up/b.txt"), path("up/c.txt"))
      api.delete(path("up/big.bin"))
      // After the rename, copy and delete, the folder holds b.txt and c.txt. The names are sorted
      // so listing order does not matter.
      assertEquals(listOf("b.txt", "c.txt"), api.getFileNode(path("up"), true)!!.children!!.map { it.name }.sorted())

      val file = JupyterRemoteFileSystem.getInstance().findOrCreate(path("up/b.txt"), false)
      JupyterContentSyncHelper.syncRemoteFileFromServer(file)
      assertEquals("hello", String(file.contentsToByteArray()))
      // After the download the file's timestamp equals the server's lastModified.
      assertEquals(api.getFileNode(path("up/b.txt"), false)!!.lastModified, file.timeStamp)
      assertTrue(JupyterContentSyncHelper.checkIsRemoteFileSynced(file))
      file.getOutputStream(this).use { it.write("changed".toByteArray()) }
      // The local copy's timestamp is set to 1000 before the upload.
      file.localFile.let { (it as com.intellij.openapi.vfs.newvfs.NewVirtualFile).timeStamp = 1000 }
      JupyterContentSyncHelper.syncRemoteFileFromLocal(file)
      // The upload is checked on the server's disk under the root.
      assertEquals("changed", Files.readString(root.resolve("up/b.txt")))
      assertTrue(JupyterContentSyncHelper.checkIsRemoteFileSynced(file))
      // A download that fails (the file is gone from the server) leaves the local copy as it was.
      api.delete(path("up/b.txt"))
      // The download throws once the file is gone from the server.
      assertTrue(runCatching { JupyterContentSyncHelper.syncRemoteFileFromServer(file) }.isFailure)
      assertEquals("changed", String(file.contentsToByteArray()))
    }
  }

  companion object {
    /**
     * Checks every 100 ms, seconds * 10 times (900 checks by default). It returns on the first
     * true and otherwise fails with a message naming what.
     */
    fun until(what: String, seconds: Int = 90, check: () -> Boolean) {
      repeat(seconds * 10) { if (check()) return; Thread.sleep(100) }
      error("No $what within $seconds s")
    }
  }
}
