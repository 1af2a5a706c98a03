// Service-portal replacement for tests and local runs (not the real portal): an HTTPS server on
// 127.0.0.1 that serves the app's requests from stubs/portal/data.json. Start it from a test with
// PortalServer.start(), or alone with PortalServer.main (see the usage text below).
package de.fenvora.portal

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.system.exitProcess

/**
 * Starts and stops the replacement.
 *
 * System properties (all optional; the pom's surefire configuration sets the paths):
 * - portal.port: port for start() without argument (default 8443; 0 = any free port)
 * - portal.projectDir: project directory; default: the first of user.dir and its parents that holds stubs/portal/data.json
 * - portal.data: data file (default <projectDir>/stubs/portal/data.json)
 * - portal.files: directory of the document files (default: "files" beside the data file)
 * - portal.keystore / portal.keystorePassword: PKCS12 key store with the server certificate
 *   (default <projectDir>/target/portal/keystore.p12, password "portal-test"; the build creates it,
 *   and if it is missing the server creates it with the JDK's keytool, like the build does)
 * - portal.version: portal version reported at start (default: portal.version of the data file)
 * - portal.tokenLifetimeSeconds: lifetime of issued tokens (default 3600)
 * - portal.verbose: "true" logs every request to stdout
 */
object PortalServer {

    const val DEFAULT_PORT = 8443
    const val DEFAULT_KEYSTORE_PASSWORD = "portal-test"
    const val DEFAULT_TOKEN_LIFETIME_SECONDS = 3600L

    /**
     * Starts the replacement on 127.0.0.1:[port], or returns the one already running in this JVM
     * (whatever its port: use [PortalInstance.baseUrl]), so several test classes can share it.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = configuredPort()): PortalInstance {
        synchronized(PortalState.lock()) {
            PortalState.current()?.let { running ->
                if (port != 0 && port != running.port) {
                    System.err.println("[portal] already running on port ${running.port}; not starting another on $port")
                }
                return PortalInstance(running)
            }
            return PortalInstance(launch(port, verbose = System.getProperty("portal.verbose") == "true"))
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        var port = configuredPort()
        for (arg in args) {
            when {
                arg == "-h" || arg == "--help" -> {
                    println(USAGE); return
                }
                arg.startsWith("--port=") -> port = arg.substringAfter('=').toInt()
                arg.startsWith("--version=") -> System.setProperty("portal.version", arg.substringAfter('='))
                arg.startsWith("--data=") -> System.setProperty("portal.data", arg.substringAfter('='))
                arg.startsWith("--files=") -> System.setProperty("portal.files", arg.substringAfter('='))
                arg.startsWith("--keystore=") -> System.setProperty("portal.keystore", arg.substringAfter('='))
                arg == "--quiet" -> System.setProperty("portal.verbose", "false")
                arg.all { it.isDigit() } -> port = arg.toInt()
                else -> {
                    System.err.println("unknown argument: $arg\n$USAGE"); exitProcess(2)
                }
            }
        }
        val verbose = System.getProperty("portal.verbose") != "false"
        val state = try {
            synchronized(PortalState.lock()) { launch(port, verbose) }
        } catch (e: java.net.BindException) {
            System.err.println("port $port on 127.0.0.1 is in use (${e.message}); choose another with --port=N")
            exitProcess(1)
        }
        val instance = PortalInstance(state)
        Runtime.getRuntime().addShutdownHook(Thread { instance.stop() })
        println("Service-portal replacement running at ${instance.baseUrl}/ServicePortal (version ${instance.portalVersion})")
        println("data: ${state.dataFile}")
        println("Stop with Ctrl+C.")
    }

    private const val USAGE = """usage: PortalServer [PORT|--port=PORT] [--version=1.x|2.x] [--data=data.json] [--files=DIR] [--keystore=keystore.p12] [--quiet]
  Starts the service-portal replacement on https://127.0.0.1:PORT (default 8443)."""

    @JvmStatic
    fun configuredPort(): Int = System.getProperty("portal.port")?.trim()?.toIntOrNull() ?: DEFAULT_PORT

    // ------------------------------------------------------------------ start-up

    private fun launch(port: Int, verbose: Boolean): PortalState {
        val projectDir = projectDir()
        val dataFile = System.getProperty("portal.data")?.let { File(it) }
            ?: projectDir?.let { File(it, "stubs/portal/data.json") }
            ?: error("data.json not found: set -Dportal.data or run from the project directory")
        val filesDir = System.getProperty("portal.files")?.let { File(it) } ?: File(dataFile.absoluteFile.parentFile, "files")
        val data = PortalData(dataFile.absoluteFile, filesDir.absoluteFile)

        val keystoreFile = System.getProperty("portal.keystore")?.let { File(it) }
            ?: projectDir?.let { File(it, "target/portal/keystore.p12") }
            ?: error("key store not found: set -Dportal.keystore")
        val password = System.getProperty("portal.keystorePassword") ?: DEFAULT_KEYSTORE_PASSWORD
        if (!keystoreFile.isFile) PortalCertificate.create(keystoreFile, password)
        val sslContext = PortalCertificate.sslContext(keystoreFile, password)

        val version = System.getProperty("portal.version") ?: data.portal.str("version") ?: "2.4.0"
        val lifetime = System.getProperty("portal.tokenLifetimeSeconds")?.toLongOrNull() ?: DEFAULT_TOKEN_LIFETIME_SECONDS

        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        val executor: ExecutorService = Executors.newFixedThreadPool(8) { r ->
            Thread(r, "portal-replacement").apply { isDaemon = true }
        }
        server.executor = executor

        lateinit var state: PortalState
        val stop = Runnable {
            synchronized(PortalState.lock()) {
                PortalState.unpublish(state)
                server.stop(0)
                executor.shutdownNow()
                executor.awaitTermination(2, TimeUnit.SECONDS)
            }
        }
        state = PortalState.create(server.address.port, version, lifetime, stop, data.manufacturerKeys, dataFile.absolutePath)
        server.createContext("/", PortalHandler(data, state, verbose))
        server.start()
        PortalState.publish(state)
        return state
    }

    private fun projectDir(): File? {
        System.getProperty("portal.projectDir")?.let { return File(it).absoluteFile }
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            if (File(dir, "stubs/portal/data.json").isFile) return dir
            dir = dir.parentFile
        }
        return null
    }
}

/**
 * Handle on the running replacement for tests. All settings act on the one server of the JVM.
 */
class PortalInstance internal constructor(private val state: PortalState) {

    val port: Int get() = state.port

    /** Portal URL to log in with, e.g. https://localhost:8443 (the certificate names localhost and 127.0.0.1). */
    val baseUrl: String get() = "https://localhost:$port"

    /** Version reported by /info: "1.x" makes the app use PORTAL_V1 QR parsing, anything else PORTAL_V2. */
    var portalVersion: String
        get() = state.version.get()
        set(value) = state.version.set(value)

    fun usePortalV1(version: String = "1.9.4") {
        portalVersion = version
    }

    /** Lifetime of tokens issued from now on (a small value lets a test reach the app's renewal). */
    var tokenLifetimeSeconds: Long
        get() = state.tokenLifetime.get()
        set(value) = state.tokenLifetime.set(value)

    /** Registrations (provideUserData) received, oldest first. */
    val registrations: List<Registration> get() = state.registrationList()

    /** Requests answered, oldest first. */
    val requests: List<RecordedRequest> get() = state.requestList()

    fun clearRequests() = state.requests.clear()

    /** Every request whose path contains [pathFragment] is answered with [status] (e.g. 500, 503). */
    fun forceStatus(pathFragment: String, status: Int) {
        state.forced[pathFragment] = status
    }

    fun clearForcedStatus() = state.forced.clear()

    /** Answers are sent in flushed pieces of this many bytes (0: in one write), as a network may deliver them. */
    var answerPieceBytes: Int
        get() = state.answerPieceBytes.get()
        set(value) = state.answerPieceBytes.set(value)

    /** AES keys of a manufacturer as served by manufacturer/key (first = current, later = old). */
    fun manufacturerKeys(manufacturerId: String): List<ManufacturerKey> =
        state.keys[manufacturerId]?.map { ManufacturerKey(it[0], it[1]) } ?: emptyList()

    val dataFile: File get() = File(state.dataFile)

    /**
     * Back to the start: reported version and token lifetime as at start, no registrations,
     * no recorded requests, no forced statuses, answers in one piece. Issued tokens stay valid.
     */
    fun reset() = state.reset()

    fun stop() = state.stop.run()

    override fun toString() = "PortalInstance($baseUrl, version $portalVersion)"
}

/** The replacement's self-signed certificate for localhost / 127.0.0.1. */
internal object PortalCertificate {

    /**
     * The JDK's own TLS provider (SunJSSE) is asked for first, so a provider a test framework
     * installs in front of it (e.g. Conscrypt under Robolectric) doesn't serve the server side.
     */
    fun sslContext(keystore: File, password: String): SSLContext {
        val ks = KeyStore.getInstance("PKCS12")
        keystore.inputStream().use { ks.load(it, password.toCharArray()) }
        val kmf = try {
            KeyManagerFactory.getInstance("SunX509", "SunJSSE")
        } catch (e: java.security.GeneralSecurityException) {
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        }
        kmf.init(ks, password.toCharArray())
        val context = try {
            SSLContext.getInstance("TLS", "SunJSSE")
        } catch (e: java.security.GeneralSecurityException) {
            SSLContext.getInstance("TLS")
        }
        return context.apply { init(kmf.keyManagers, null, null) }
    }

    /**
     * Creates the key store as the build does (keytool of this JDK), plus portal-cert.pem and
     * truststore.p12 beside it.
     */
    fun create(keystore: File, password: String) {
        val dir = keystore.absoluteFile.parentFile
        dir.mkdirs()
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val pem = File(dir, "portal-cert.pem")
        val truststore = File(dir, "truststore.p12")
        truststore.delete()
        pem.delete()
        run(
            keytool, "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=localhost, OU=Service portal replacement, O=Fenvora tests, C=DE",
            "-ext", "SAN=dns:localhost,ip:127.0.0.1",
            "-keystore", keystore.path, "-storetype", "PKCS12", "-storepass", password, "-keypass", password
        )
        run(keytool, "-exportcert", "-rfc", "-alias", "portal", "-keystore", keystore.path, "-storetype", "PKCS12",
            "-storepass", password, "-file", pem.path)
        run(keytool, "-importcert", "-noprompt", "-alias", "portal", "-file", pem.path,
            "-keystore", truststore.path, "-storetype", "PKCS12", "-storepass", password)
        System.err.println("[portal] created ${keystore.path} (+ ${pem.name}, ${truststore.name})")
    }

    private fun run(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
        check(process.waitFor() == 0) { "${command[1]} failed: $output" }
    }
}
