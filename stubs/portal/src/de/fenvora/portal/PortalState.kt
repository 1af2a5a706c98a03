// Service-portal replacement for tests and local runs (not the real portal): the state a running
// replacement shares with the tests (reported version, tokens, registrations, request log).
package de.fenvora.portal

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/** One registration (provideUserData) the portal received. */
data class Registration(
    /** User of the token the request carried. */
    val username: String,
    /** The conexo-app-id header. */
    val appId: String?,
    /** The request body exactly as received. */
    val body: String,
    /** The value of the body's "data" key. */
    val data: String?,
    /** "Company", "E-Mail", "Name", "OS-Version", "Device ID", ... split out of [data]. */
    val fields: Map<String, String>,
    val receivedAtMillis: Long
) {
    val company: String? get() = fields["Company"]
    val email: String? get() = fields["E-Mail"]
    val name: String? get() = fields["Name"]
    val osVersion: String? get() = fields["OS-Version"]
    val deviceId: String? get() = fields["Device ID"]
}

/** One request the portal answered. */
data class RecordedRequest(
    val method: String,
    /** Path without query, e.g. /ServicePortal/restApi/exchangelite/component */
    val path: String,
    /** The raw (still encoded) query or null. */
    val rawQuery: String?,
    /** The decoded query parameters. */
    val query: Map<String, String>,
    val status: Int,
    /** conexo-app-id (or conexo_app_id, which the document download sends). */
    val appId: String?,
    /** The Authorization header as sent. */
    val authorization: String?
)

/**
 * JVM-wide place of the running replacement. Robolectric loads test classes in sandbox class
 * loaders of their own, so several copies of these classes can exist in one JVM; every copy uses
 * the registry of the copy in the system class loader (when that loader sees the class), so all
 * of them find the one server that is running.
 */
object PortalRegistry {
    @JvmField
    val shared: java.util.concurrent.ConcurrentHashMap<String, Any> = java.util.concurrent.ConcurrentHashMap()

    internal fun global(): java.util.concurrent.ConcurrentHashMap<String, Any> {
        val system = ClassLoader.getSystemClassLoader()
        if (PortalRegistry::class.java.classLoader === system) return shared
        return try {
            @Suppress("UNCHECKED_CAST")
            Class.forName(PortalRegistry::class.java.name, true, system).getField("shared").get(null)
                as java.util.concurrent.ConcurrentHashMap<String, Any>
        } catch (e: ReflectiveOperationException) {
            shared
        } catch (e: LinkageError) {
            shared
        } catch (e: ClassCastException) {
            shared
        }
    }
}

/**
 * State of one running replacement, held only in JDK types (maps, lists, atomics) so that every
 * copy of these classes (see [PortalRegistry]) can read and change it.
 */
internal class PortalState(val map: MutableMap<String, Any>) {

    companion object {
        private const val RUNNING = "running"

        @Suppress("UNCHECKED_CAST")
        fun current(): PortalState? = (PortalRegistry.global()[RUNNING] as? MutableMap<String, Any>)?.let { PortalState(it) }

        fun publish(state: PortalState) {
            PortalRegistry.global()[RUNNING] = state.map
        }

        fun unpublish(state: PortalState) {
            PortalRegistry.global().remove(RUNNING, state.map)
        }

        /** The lock every copy of the classes shares. */
        fun lock(): Any = PortalRegistry.global()

        fun create(port: Int, defaultVersion: String, tokenLifetimeSeconds: Long, stop: Runnable,
                   keys: Map<String, List<ManufacturerKey>>, dataFile: String): PortalState {
            val map = ConcurrentHashMap<String, Any>()
            map["port"] = port
            map["defaultVersion"] = defaultVersion
            map["version"] = AtomicReference(defaultVersion)
            map["defaultTokenLifetime"] = tokenLifetimeSeconds
            map["tokenLifetime"] = AtomicLong(tokenLifetimeSeconds)
            map["tokens"] = ConcurrentHashMap<String, Array<String>>()
            map["registrations"] = CopyOnWriteArrayList<Map<String, Any?>>()
            map["requests"] = CopyOnWriteArrayList<Map<String, Any?>>()
            map["forced"] = ConcurrentHashMap<String, Int>()
            map["answerPieceBytes"] = AtomicInteger(0)
            map["stop"] = stop
            map["dataFile"] = dataFile
            // manufacturer id -> list of [aesKey, aesIV]
            map["keys"] = Collections.unmodifiableMap(keys.mapValues { (_, l) -> l.map { arrayOf(it.aesKey, it.aesIV) } })
            return PortalState(map)
        }
    }

    val port: Int get() = map["port"] as Int
    val defaultVersion: String get() = map["defaultVersion"] as String
    val dataFile: String get() = map["dataFile"] as String

    @Suppress("UNCHECKED_CAST")
    val version: AtomicReference<String> get() = map["version"] as AtomicReference<String>
    val tokenLifetime: AtomicLong get() = map["tokenLifetime"] as AtomicLong
    val defaultTokenLifetime: Long get() = map["defaultTokenLifetime"] as Long

    /** token -> [username, expiry in epoch millis] */
    @Suppress("UNCHECKED_CAST")
    val tokens: MutableMap<String, Array<String>> get() = map["tokens"] as MutableMap<String, Array<String>>

    @Suppress("UNCHECKED_CAST")
    val registrations: MutableList<Map<String, Any?>> get() = map["registrations"] as MutableList<Map<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    val requests: MutableList<Map<String, Any?>> get() = map["requests"] as MutableList<Map<String, Any?>>

    /** path fragment -> status answered instead for every request whose path contains it */
    @Suppress("UNCHECKED_CAST")
    val forced: MutableMap<String, Int> get() = map["forced"] as MutableMap<String, Int>

    /** Size of the flushed pieces an answer is sent in; 0 sends it in one write. */
    val answerPieceBytes: AtomicInteger get() = map["answerPieceBytes"] as AtomicInteger

    val stop: Runnable get() = map["stop"] as Runnable

    @Suppress("UNCHECKED_CAST")
    val keys: Map<String, List<Array<String>>> get() = map["keys"] as Map<String, List<Array<String>>>

    fun addRegistration(r: Registration) {
        registrations.add(
            mapOf(
                "username" to r.username, "appId" to r.appId, "body" to r.body, "data" to r.data,
                "fields" to LinkedHashMap(r.fields), "receivedAt" to r.receivedAtMillis
            )
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun registrationList(): List<Registration> = registrations.map {
        Registration(
            it["username"] as String, it["appId"] as String?, it["body"] as String, it["data"] as String?,
            it["fields"] as Map<String, String>, it["receivedAt"] as Long
        )
    }

    fun addRequest(r: RecordedRequest) {
        requests.add(
            mapOf(
                "method" to r.method, "path" to r.path, "rawQuery" to r.rawQuery, "query" to LinkedHashMap(r.query),
                "status" to r.status, "appId" to r.appId, "authorization" to r.authorization
            )
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun requestList(): List<RecordedRequest> = requests.map {
        RecordedRequest(
            it["method"] as String, it["path"] as String, it["rawQuery"] as String?,
            it["query"] as Map<String, String>, it["status"] as Int, it["appId"] as String?,
            it["authorization"] as String?
        )
    }

    /** Back to the start values; issued tokens stay valid. */
    fun reset() {
        version.set(defaultVersion)
        tokenLifetime.set(defaultTokenLifetime)
        registrations.clear()
        requests.clear()
        forced.clear()
        answerPieceBytes.set(0)
    }
}
