// Service-portal replacement for tests and local runs (not the real portal): answers every request
// of the app (login, info, registration, export list, live data, export data, manufacturer keys,
// document download) from PortalData.
package de.fenvora.portal

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.StringReader
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.Date

internal class PortalHandler(
    private val data: PortalData,
    private val state: PortalState,
    private val verbose: Boolean
) : HttpHandler {

    companion object {
        const val API = "/ServicePortal/restApi"
        const val APP_ROLE = "ROLE_PORTAL_MISC_EXCHANGELITEDATA"
        private val random = SecureRandom()
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        /** Removes commas that directly precede a closing brace or bracket (outside strings). */
        fun stripTrailingCommas(text: String): String {
            val sb = StringBuilder(text.length)
            var inString = false
            var i = 0
            while (i < text.length) {
                val c = text[i]
                if (inString) {
                    sb.append(c)
                    if (c == '\\' && i + 1 < text.length) sb.append(text[++i])
                    else if (c == '"') inString = false
                } else if (c == '"') {
                    inString = true
                    sb.append(c)
                } else if (c == ',') {
                    var j = i + 1
                    while (j < text.length && text[j].isWhitespace()) j++
                    if (j >= text.length || (text[j] != '}' && text[j] != ']')) sb.append(c)
                } else sb.append(c)
                i++
            }
            return sb.toString()
        }

        /** Parses the app's bodies, which are not strict JSON (trailing comma, unquoted key). */
        fun parseLenient(text: String): JsonElement {
            val reader = JsonReader(StringReader(stripTrailingCommas(text)))
            reader.isLenient = true
            return JsonParser.parseReader(reader)
        }

        fun parseQuery(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            val out = LinkedHashMap<String, String>()
            for (part in raw.split('&')) {
                if (part.isEmpty()) continue
                val eq = part.indexOf('=')
                val key = if (eq < 0) part else part.substring(0, eq)
                val value = if (eq < 0) "" else part.substring(eq + 1)
                out[decode(key)] = decode(value)
            }
            return out
        }

        private fun decode(s: String): String = try {
            URLDecoder.decode(s, Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            s
        }

        /** "Company: a <br /> E-Mail: b <br />Device ID: c" -> {Company=a, E-Mail=b, Device ID=c} */
        fun registrationFields(data: String?): Map<String, String> {
            if (data == null) return emptyMap()
            val out = LinkedHashMap<String, String>()
            for (part in data.split("<br />")) {
                val colon = part.indexOf(':')
                if (colon < 0) continue
                out[part.substring(0, colon).trim()] = part.substring(colon + 1).trim()
            }
            return out
        }
    }

    private class Reply(val status: Int, val body: ByteArray, val contentType: String)

    private class Caller(val username: String, val user: PortalUser?)

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath ?: ""
        val rawQuery = exchange.requestURI.rawQuery
        val query = parseQuery(rawQuery)
        val reply = try {
            val forced = state.forced.entries.firstOrNull { path.contains(it.key) }
            if (forced != null) error(forced.value, "forced status") else route(exchange, path, query)
        } catch (e: Exception) {
            if (verbose) e.printStackTrace()
            error(500, e.toString())
        }
        state.addRequest(
            RecordedRequest(
                exchange.requestMethod, path, rawQuery, query, reply.status,
                exchange.requestHeaders.getFirst("conexo-app-id") ?: exchange.requestHeaders.getFirst("conexo_app_id"),
                exchange.requestHeaders.getFirst("Authorization")
            )
        )
        if (verbose) println("[portal] ${exchange.requestMethod} $path${rawQuery?.let { "?$it" } ?: ""} -> ${reply.status}")
        try {
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            // Sent in flushed pieces when a test asks for it, as a network may deliver an answer.
            val piece = state.answerPieceBytes.get().takeIf { it > 0 } ?: reply.body.size
            if (reply.body.isNotEmpty()) exchange.responseBody.use { out ->
                for (off in reply.body.indices step piece) {
                    out.write(reply.body, off, minOf(piece, reply.body.size - off))
                    out.flush()
                }
            }
        } finally {
            exchange.close()
        }
    }

    private fun route(ex: HttpExchange, path: String, query: Map<String, String>): Reply {
        if (!path.startsWith("$API/")) return error(404, "unknown path")
        val rest = path.removePrefix(API)
        return when {
            rest == "/login" -> post(ex) { login(ex) }
            rest == "/info" -> get(ex) { authorized(ex, needsAppRole = false) { info() } }
            rest == "/exchangelite/provideUserData" -> post(ex) { authorized(ex) { register(ex, it) } }
            rest == "/exchangelite/exportlist" -> get(ex) { authorized(ex) { json(200, data.exportEntities.map { s -> jsonString(s) }.toJsonArray()) } }
            rest.startsWith("/exchangelite/export/") -> get(ex) {
                authorized(ex) { exportData(rest.removePrefix("/exchangelite/export/"), query) }
            }
            rest.startsWith("/exchangelite/") -> get(ex) { authorized(ex) { liveData(rest.removePrefix("/exchangelite/"), query) } }
            rest == "/manufacturer/key" -> get(ex) { authorized(ex) { manufacturerKeys(query["id"]) } }
            rest.startsWith("/document/download/") -> get(ex) {
                authorized(ex) { download(decodePath(rest.removePrefix("/document/download/"))) }
            }
            else -> error(404, "unknown path")
        }
    }

    private fun decodePath(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private inline fun get(ex: HttpExchange, block: () -> Reply): Reply =
        if (ex.requestMethod.equals("GET", ignoreCase = true)) block() else error(405, "use GET")

    private inline fun post(ex: HttpExchange, block: () -> Reply): Reply =
        if (ex.requestMethod.equals("POST", ignoreCase = true)) block() else error(405, "use POST")

    /** Runs [block] for a request with a valid "Authorization: Bearer <token>"; 401 otherwise. */
    private inline fun authorized(ex: HttpExchange, needsAppRole: Boolean = true, block: (Caller) -> Reply): Reply {
        val header = ex.requestHeaders.getFirst("Authorization")?.trim() ?: return error(401, "no Authorization header")
        val space = header.indexOf(' ')
        if (space < 0 || !header.substring(0, space).equals("Bearer", ignoreCase = true)) return error(401, "not a Bearer token")
        val token = header.substring(space + 1).trim()
        val entry = state.tokens[token] ?: return error(401, "unknown token")
        if (entry[1].toLong() <= System.currentTimeMillis()) return error(401, "token expired")
        val user = data.user(entry[0])
        if (needsAppRole && (user == null || APP_ROLE !in user.roles)) return error(403, "role $APP_ROLE missing")
        return block(Caller(entry[0], user))
    }

    // ------------------------------------------------------------------ L, I, R

    private fun login(ex: HttpExchange): Reply {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = try {
            parseLenient(body).asJsonObject
        } catch (e: Exception) {
            return error(400, "body is not JSON: ${e.message}")
        }
        val username = json.str("username") ?: return error(400, "username missing")
        val password = json.str("password") ?: return error(400, "password missing")
        val user = data.user(username)
        if (user == null || user.password != password) return error(401, "wrong username or password")

        val tokenBytes = ByteArray(32).also { random.nextBytes(it) }
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes)
        val expires = System.currentTimeMillis() + state.tokenLifetime.get() * 1000
        state.tokens[token] = arrayOf(user.username, expires.toString())

        val out = JsonObject()
        out.addProperty("username", user.username)
        out.add("roles", user.roles.map { jsonString(it) }.toJsonArray())
        out.addProperty("access_token", token)
        out.addProperty("token_type", "Bearer")
        out.addProperty("expiration_date", PortalData.formatDate(Date(expires)))
        return json(200, out)
    }

    private fun info(): Reply {
        val portal = JsonObject()
        portal.addProperty("name", data.portal.str("name") ?: "Service Portal")
        portal.addProperty("version", state.version.get())
        portal.addProperty("versionDatabase", data.portal.str("versionDatabase") ?: state.version.get())
        portal.addProperty("timestamp", data.portal.str("timestamp") ?: PortalData.formatDate(Date()))
        return json(200, JsonObject().apply { add("portal", portal) })
    }

    private fun register(ex: HttpExchange, caller: Caller): Reply {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = try {
            parseLenient(body).asJsonObject
        } catch (e: Exception) {
            return error(400, "body is not JSON: ${e.message}")
        }
        val text = json.str("data") ?: return error(400, "data missing")
        state.addRegistration(
            Registration(
                caller.username, ex.requestHeaders.getFirst("conexo-app-id"), body, text,
                registrationFields(text), System.currentTimeMillis()
            )
        )
        return json(200, JsonObject().apply { addProperty("status", "registered") })
    }

    // ------------------------------------------------------------------ W, D, K, F

    private fun liveData(entity: String, query: Map<String, String>): Reply {
        val tid = query["tid"]
        val digitalLink = query["digitalLink"]
        return when (entity) {
            "component" -> {
                val found = when {
                    tid != null -> data.componentTid(tid)
                    digitalLink != null -> data.componentByDigitalLink(digitalLink)
                    else -> return error(400, "tid or digitalLink required")
                } ?: return error(404, "no component")
                json(200, data.componentFull(found))
            }
            "taggedLocation" -> {
                if (tid == null) return error(400, "tid required")
                if (!data.hasTaggedLocation(tid)) return error(404, "no tagged location")
                json(200, data.taggedLocationFull(tid))
            }
            else -> error(404, "unknown entity $entity")
        }
    }

    private fun exportData(entity: String, query: Map<String, String>): Reply {
        val list = data.export(entity, query["filterAttribute"], query["filterValue"])
            ?: return error(404, "unknown entity $entity")
        return json(200, list.toJsonArray())
    }

    /** One key: a single object; several keys: an array (the app accepts both). */
    private fun manufacturerKeys(id: String?): Reply {
        if (id.isNullOrEmpty()) return error(400, "id required")
        val keys = state.keys[id] ?: return error(404, "unknown manufacturer")
        val objects = keys.map { JsonObject().apply { addProperty("aesKey", it[0]); addProperty("aesIV", it[1]) } }
        return if (objects.size == 1) json(200, objects[0]) else json(200, objects.toJsonArray())
    }

    private fun download(fileName: String): Reply {
        val (file, mime) = data.documentFile(fileName) ?: return error(404, "unknown document")
        return Reply(200, file.readBytes(), mime)
    }

    // ------------------------------------------------------------------ replies

    private fun json(status: Int, element: JsonElement) =
        Reply(status, gson.toJson(element).toByteArray(Charsets.UTF_8), "application/json;charset=UTF-8")

    private fun error(status: Int, message: String): Reply {
        val o = JsonObject()
        o.addProperty("status", status)
        o.addProperty("error", message)
        return json(status, o)
    }
}
