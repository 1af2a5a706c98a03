// Service-portal replacement for tests and local runs (not the real portal): loads stubs/portal/data.json
// and assembles the portal's answers (components, tagged locations, export entities) from it.
package de.fenvora.portal

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A portal user as stored in data.json. */
class PortalUser(val username: String, val password: String, val displayName: String?, val roles: List<String>)

/** One AES key of a manufacturer, as served by manufacturer/key. */
class ManufacturerKey(val aesKey: String, val aesIV: String)

/**
 * The portal's data, read once from [dataFile]; document bytes come from [filesDir].
 *
 * Records are kept normalised as in the file (references are ids; tid for components and tagged
 * locations). The builder functions assemble the JSON the app parses: dates are rewritten to
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ (UTC), which both the app's date-format Gson and plain Gson() read.
 */
class PortalData(val dataFile: File, val filesDir: File) {

    companion object {
        const val DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        const val DOWNLOAD_PREFIX = "/ServicePortal/restApi/document/download/"

        /** Fields holding dates; normalised on load. */
        val DATE_FIELDS = setOf(
            "dateCreated", "contentUpdated", "lastUpdated", "datePublished",
            "productionDate", "deliveryDate", "timestamp"
        )

        /** Fields only the replacement uses; never sent. */
        private val SERVER_ONLY = setOf("password", "keys", "file", "kind", "customSerials")

        fun formatDate(date: Date): String = SimpleDateFormat(DATE_PATTERN, Locale.ROOT)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

        private val INPUT_PATTERNS = listOf(DATE_PATTERN, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd")

        fun parseDate(text: String): Date {
            for (pattern in INPUT_PATTERNS) {
                val format = SimpleDateFormat(pattern, Locale.ROOT).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                    isLenient = false
                }
                val pos = java.text.ParsePosition(0)
                val date = format.parse(text, pos)
                if (date != null && pos.index == text.length) return date
            }
            throw ParseException("Unparseable date: $text", 0)
        }
    }

    val portal: JsonObject
    val users: Map<String, PortalUser>
    val manufacturerKeys: Map<String, List<ManufacturerKey>>

    private val manufacturers = LinkedHashMap<String, JsonObject>()
    private val ratingLevels = LinkedHashMap<String, JsonObject>()
    private val documents = LinkedHashMap<String, JsonObject>()
    private val keyValues = LinkedHashMap<String, JsonObject>()
    private val trustedAttributes = LinkedHashMap<String, JsonObject>()
    private val products = LinkedHashMap<String, JsonObject>()
    private val locations = LinkedHashMap<String, JsonObject>()
    private val taggedLocations = LinkedHashMap<String, JsonObject>()
    private val components = LinkedHashMap<String, JsonObject>()
    private val actions = LinkedHashMap<String, JsonObject>()
    private val ratings = LinkedHashMap<String, JsonObject>()
    private val notes = LinkedHashMap<String, JsonObject>()

    /** tid and every custom serial -> tid of the component. */
    private val componentIds = HashMap<String, String>()
    private val documentsByFileName = HashMap<String, JsonObject>()

    init {
        val root = dataFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonObject
        normaliseDates(root)
        portal = root.getAsJsonObject("portal") ?: JsonObject()

        users = root.list("users").associate { u ->
            val name = u.str("username") ?: error("user without username")
            name.lowercase(Locale.ROOT) to PortalUser(
                name, u.str("password") ?: "", u.str("displayName"),
                u.list("roles", JsonElement::getAsString)
            )
        }
        fill(manufacturers, root, "manufacturers", "id")
        manufacturerKeys = manufacturers.mapValues { (_, m) ->
            m.list("keys").map { ManufacturerKey(it.str("aesKey")!!, it.str("aesIV")!!) }
        }
        fill(ratingLevels, root, "ratingLevels", "id")
        fill(documents, root, "documents", "id")
        fill(keyValues, root, "keyValues", "id")
        fill(trustedAttributes, root, "trustedAttributes", "id")
        fill(products, root, "products", "id")
        fill(locations, root, "locations", "id")
        fill(taggedLocations, root, "taggedLocations", "tid")
        fill(components, root, "components", "tid")
        fill(actions, root, "actions", "id")
        fill(ratings, root, "ratings", "id")
        fill(notes, root, "notes", "id")

        for ((tid, c) in components) {
            componentIds[tid] = tid
            for (serial in c.list("customSerials", JsonElement::getAsString)) {
                val previous = componentIds.put(serial, tid)
                require(previous == null || previous == tid) { "custom serial $serial used twice" }
            }
        }
        for ((id, d) in documents) {
            val name = d.str("fileNameOnFileSystem") ?: error("document $id: no fileNameOnFileSystem")
            require(!name.contains('/') && name.contains('.')) { "document $id: fileNameOnFileSystem must be a plain name with extension" }
            require(documentsByFileName.put(name, d) == null) { "document $id: fileNameOnFileSystem $name used twice" }
            require(fileOf(d).isFile) { "document $id: file ${fileOf(d)} missing" }
        }
        checkReferences()
    }

    // ------------------------------------------------------------------ lookups

    fun user(username: String): PortalUser? = users[username.lowercase(Locale.ROOT)]

    /** The tid of the component known under [id] (its tid or one of its custom serials). */
    fun componentTid(id: String): String? = componentIds[id]

    fun componentByDigitalLink(link: String): String? =
        components.values.firstOrNull { it.str("digitalLink") == link.trim() }?.str("tid")

    fun hasTaggedLocation(tid: String): Boolean = taggedLocations.containsKey(tid)

    /** The stored file and MIME type of the document with this fileNameOnFileSystem. */
    fun documentFile(fileNameOnFileSystem: String): Pair<File, String>? {
        val d = documentsByFileName[fileNameOnFileSystem] ?: return null
        return fileOf(d) to (d.str("mimeType") ?: "application/octet-stream")
    }

    private fun fileOf(d: JsonObject) = File(filesDir, d.str("file") ?: "-")

    // ------------------------------------------------------------------ live answers (W)

    /** A component with everything it refers to inline: the answer of exchangelite/component. */
    fun componentFull(tid: String): JsonObject {
        val c = components.getValue(tid)
        val out = componentRef(tid)
        c.str("parentComponent")?.let { out.add("parentComponent", componentRef(it)) }
        out.add("childComponents", components.values
            .filter { it.str("parentComponent") == tid }
            .map { componentRef(it.str("tid")!!) }.toJsonArray())
        out.add("actions", actions.values.filter { it.str("component") == tid }
            .map { action(it, omit = "component") }.toJsonArray())
        out.add("ratings", ratings.values.filter { it.str("component") == tid }
            .map { rating(it, omit = "component") }.toJsonArray())
        out.add("notes", notes.values.filter { tid in it.list("components", JsonElement::getAsString) }
            .map { note(it) }.toJsonArray())
        out.add("keyValues", c.ids("keyValues").map { keyValue(it) }.toJsonArray())
        out.add("trustedAttributes", trustedAttributes.values.filter { it.str("component") == tid }
            .map { trustedAttribute(it, withOwner = false) }.toJsonArray())
        out.add("customDocuments", c.ids("customDocuments").map { document(it) }.toJsonArray())
        out.add("masterDataDocuments", c.ids("masterDataDocuments").map { document(it) }.toJsonArray())
        return out
    }

    /**
     * A tagged location with its location chain, notes and actions (each with its component). Like
     * its actions, its notes leave out the location itself: the app adds it back (LocationHandler).
     */
    fun taggedLocationFull(tid: String): JsonObject {
        val out = taggedLocationRef(tid)
        out.add("notes", notes.values.filter { tid in it.list("taggedLocations", JsonElement::getAsString) }
            .map { note(it, omitTaggedLocation = tid) }.toJsonArray())
        out.add("actions", actions.values.filter { it.str("taggedLocation") == tid }
            .map { action(it, omit = "taggedLocation") }.toJsonArray())
        return out
    }

    // ------------------------------------------------------------------ export entities (D)

    /** Names of the entities exchangelite/export/{entity} serves (also the export list). */
    val exportEntities: List<String> = listOf(
        "component", "product", "productI18N", "manufacturer", "trustedAttribute",
        "trustedAttributeKeyI18N", "trustedAttributeValueI18N", "action", "rating", "ratingLevel",
        "note", "keyValue", "customDocument", "masterDataDocument", "documentI18N",
        "documentLanguage", "taggedLocation", "location"
    )

    /** Every record of an export entity, or null for an unknown entity. */
    fun exportAll(entity: String): List<JsonObject>? = when (entity) {
        "component" -> components.keys.map { componentFull(it) }
        "product" -> products.keys.map { product(it) }
        "productI18N" -> products.values.flatMap { p ->
            p.list("i18Ns").map { copy(it).apply { add("product", ref("id", p.str("id"))) } }
        }
        "manufacturer" -> manufacturers.keys.map { manufacturer(it) }
        "trustedAttribute" -> trustedAttributes.values.map { trustedAttribute(it, withOwner = true) }
        "trustedAttributeKeyI18N" -> trustedAttributes.values.flatMap { ta ->
            ta.list("trustedAttributeKeysI18N").map { copy(it).apply { add("trustedAttribute", ref("id", ta.str("id"))) } }
        }
        "trustedAttributeValueI18N" -> trustedAttributes.values.flatMap { ta ->
            ta.list("trustedAttributeValuesI18N").map { copy(it).apply { add("trustedAttribute", ref("id", ta.str("id"))) } }
        }
        "action" -> actions.values.map { action(it, omit = null) }
        "rating" -> ratings.values.map { rating(it, omit = null) }
        "ratingLevel" -> ratingLevels.keys.map { ratingLevel(it) }
        "note" -> notes.values.map { note(it) }
        "keyValue" -> keyValues.keys.map { keyValue(it) }
        "customDocument" -> documents.values.filter { it.str("kind") != "master" }.map { document(it.str("id")!!) }
        "masterDataDocument" -> documents.values.filter { it.str("kind") == "master" }.map { document(it.str("id")!!) }
        "documentI18N" -> documents.values.flatMap { d ->
            d.list("i18Ns").map { copy(it).apply { add("document", ref("id", d.str("id"))) } }
        }
        "documentLanguage" -> documents.values.flatMap { d ->
            d.list("languages").map { copy(it).apply { add("document", ref("id", d.str("id"))) } }
        }
        "taggedLocation" -> taggedLocations.keys.map { taggedLocationFull(it) }
        "location" -> locations.keys.map { location(it) }
        else -> null
    }

    /**
     * The records of [entity] whose field [attribute] matches [value]: a plain value equal to it, an
     * object whose id or tid equals it, or an array holding such an element. Component ids are
     * resolved first, so a custom serial finds the same records as the component's tid.
     */
    fun export(entity: String, attribute: String?, value: String?): List<JsonObject>? {
        val all = exportAll(entity) ?: return null
        if (attribute.isNullOrEmpty()) return all
        val wanted = value ?: ""
        val resolved = if ((entity == "component" && attribute == "tid") ||
            attribute == "component" || attribute == "parentComponent"
        ) componentTid(wanted) ?: wanted else wanted
        return all.filter { matches(it.get(attribute), resolved) }
    }

    private fun matches(element: JsonElement?, value: String): Boolean = when {
        element == null || element.isJsonNull -> false
        element.isJsonPrimitive -> element.asString == value
        element.isJsonObject -> element.asJsonObject.let { o ->
            o.get("id")?.takeIf { it.isJsonPrimitive }?.asString == value ||
                o.get("tid")?.takeIf { it.isJsonPrimitive }?.asString == value
        }
        element.isJsonArray -> element.asJsonArray.any { matches(it, value) }
        else -> false
    }

    // ------------------------------------------------------------------ builders

    private fun manufacturer(id: String): JsonObject = copy(manufacturers.getValue(id))

    private fun ratingLevel(id: String): JsonObject = copy(ratingLevels.getValue(id))

    private fun keyValue(id: String): JsonObject = copy(keyValues.getValue(id))

    private fun document(id: String): JsonObject {
        val d = documents.getValue(id)
        val out = copy(d, "i18Ns", "languages", "size", "downloadUrl")
        out.addProperty("size", fileOf(d).length())
        out.addProperty("downloadUrl", DOWNLOAD_PREFIX + d.str("fileNameOnFileSystem"))
        if (d.str("kind") == "master") {
            out.add("i18Ns", d.list("i18Ns").map { copy(it) }.toJsonArray())
            out.add("languages", d.list("languages").map { copy(it) }.toJsonArray())
        }
        return out
    }

    private fun trustedAttribute(ta: JsonObject, withOwner: Boolean): JsonObject {
        val out = copy(ta, "component", "product", "trustedAttributeKeysI18N", "trustedAttributeValuesI18N")
        out.add("trustedAttributeKeysI18N", ta.list("trustedAttributeKeysI18N").map { copy(it) }.toJsonArray())
        out.add("trustedAttributeValuesI18N", ta.list("trustedAttributeValuesI18N").map { copy(it) }.toJsonArray())
        if (withOwner) {
            ta.str("component")?.let { out.add("component", ref("tid", it)) }
            ta.str("product")?.let { out.add("product", ref("id", it)) }
        }
        return out
    }

    /** A product with manufacturer, translations, key values, trusted attributes and documents. */
    private fun product(id: String): JsonObject {
        val p = products.getValue(id)
        val out = copy(p, "manufacturer", "i18Ns", "keyValues", "trustedAttributes", "masterDataDocuments", "customDocuments")
        p.str("manufacturer")?.let { out.add("manufacturer", manufacturer(it)) }
        out.add("i18Ns", p.list("i18Ns").map { copy(it) }.toJsonArray())
        out.add("keyValues", p.ids("keyValues").map { keyValue(it) }.toJsonArray())
        out.add("trustedAttributes", trustedAttributes.values.filter { it.str("product") == id }
            .map { trustedAttribute(it, withOwner = false) }.toJsonArray())
        out.add("masterDataDocuments", p.ids("masterDataDocuments").map { document(it) }.toJsonArray())
        out.add("customDocuments", p.ids("customDocuments").map { document(it) }.toJsonArray())
        return out
    }

    /** A location with its chain of parent locations. */
    private fun location(id: String, depth: Int = 0): JsonObject {
        require(depth < 32) { "location chain too deep at $id" }
        val l = locations.getValue(id)
        val out = copy(l, "parentLocation")
        l.str("parentLocation")?.let { out.add("parentLocation", location(it, depth + 1)) }
        return out
    }

    /** A tagged location's own fields, location chain and key values (no actions or notes). */
    private fun taggedLocationRef(tid: String): JsonObject {
        val t = taggedLocations.getValue(tid)
        val out = copy(t, "location", "keyValues")
        t.str("location")?.let { out.add("location", location(it)) }
        out.add("keyValues", t.ids("keyValues").map { keyValue(it) }.toJsonArray())
        return out
    }

    /** A component's own fields with its product (no lists, no parent). */
    private fun componentRef(tid: String): JsonObject {
        val c = components.getValue(tid)
        val out = copy(c, "product", "parentComponent", "keyValues", "customDocuments", "masterDataDocuments")
        c.str("product")?.let { out.add("product", product(it)) }
        return out
    }

    private fun action(a: JsonObject, omit: String?): JsonObject {
        val out = copy(a, "component", "taggedLocation", "ratingLevel", "images")
        if (omit != "component") a.str("component")?.let { out.add("component", componentRef(it)) }
        if (omit != "taggedLocation") a.str("taggedLocation")?.let { out.add("taggedLocation", taggedLocationRef(it)) }
        a.str("ratingLevel")?.let { out.add("ratingLevel", ratingLevel(it)) }
        out.add("images", a.ids("images").map { document(it) }.toJsonArray())
        return out
    }

    private fun rating(r: JsonObject, omit: String?): JsonObject = action(r, omit)

    private fun note(n: JsonObject, omitTaggedLocation: String? = null): JsonObject {
        val out = copy(n, "components", "taggedLocations", "customDocuments")
        out.add("components", n.ids("components").map { componentRef(it) }.toJsonArray())
        out.add("taggedLocations", n.ids("taggedLocations").filter { it != omitTaggedLocation }.map { taggedLocationRef(it) }.toJsonArray())
        out.add("customDocuments", n.ids("customDocuments").map { document(it) }.toJsonArray())
        return out
    }

    // ------------------------------------------------------------------ helpers

    private fun ref(key: String, value: String?) = JsonObject().apply { addProperty(key, value) }

    /** Deep copy of [src] without server-only fields, comments ('_...') and [exclude]. */
    private fun copy(src: JsonObject, vararg exclude: String): JsonObject {
        val out = JsonObject()
        for ((k, v) in src.entrySet()) {
            if (k.startsWith("_") || k in SERVER_ONLY || k in exclude || v.isJsonNull) continue
            out.add(k, v.deepCopy())
        }
        return out
    }

    private fun fill(target: MutableMap<String, JsonObject>, root: JsonObject, name: String, key: String) {
        for (o in root.list(name)) {
            val id = o.str(key) ?: error("$name: record without $key")
            require(target.put(id, o) == null) { "$name: $key $id used twice" }
        }
    }

    private fun normaliseDates(element: JsonElement) {
        when {
            element.isJsonObject -> for ((k, v) in element.asJsonObject.entrySet().toList()) {
                if (k in DATE_FIELDS && v.isJsonPrimitive) {
                    element.asJsonObject.addProperty(k, formatDate(parseDate(v.asString)))
                } else normaliseDates(v)
            }
            element.isJsonArray -> element.asJsonArray.forEach { normaliseDates(it) }
        }
    }

    private fun checkReferences() {
        fun check(ok: Boolean, what: () -> String) = require(ok) { "data.json: ${what()}" }
        for ((id, p) in products) {
            p.str("manufacturer")?.let { check(it in manufacturers) { "product $id: manufacturer $it" } }
            p.ids("keyValues").forEach { check(it in keyValues) { "product $id: keyValue $it" } }
            (p.ids("masterDataDocuments") + p.ids("customDocuments")).forEach { check(it in documents) { "product $id: document $it" } }
        }
        for ((id, ta) in trustedAttributes) {
            ta.str("component")?.let { check(it in components) { "trustedAttribute $id: component $it" } }
            ta.str("product")?.let { check(it in products) { "trustedAttribute $id: product $it" } }
        }
        for ((id, l) in locations) l.str("parentLocation")?.let { check(it in locations) { "location $id: parent $it" } }
        for ((tid, t) in taggedLocations) {
            t.str("location")?.let { check(it in locations) { "taggedLocation $tid: location $it" } }
            t.ids("keyValues").forEach { check(it in keyValues) { "taggedLocation $tid: keyValue $it" } }
        }
        for ((tid, c) in components) {
            check(c.str("product") in products) { "component $tid: product ${c.str("product")}" }
            c.str("parentComponent")?.let { check(it in components) { "component $tid: parent $it" } }
            c.ids("keyValues").forEach { check(it in keyValues) { "component $tid: keyValue $it" } }
            (c.ids("customDocuments") + c.ids("masterDataDocuments")).forEach { check(it in documents) { "component $tid: document $it" } }
        }
        for ((id, a) in actions + ratings) {
            a.str("component")?.let { check(it in components) { "action/rating $id: component $it" } }
            a.str("taggedLocation")?.let { check(it in taggedLocations) { "action/rating $id: taggedLocation $it" } }
            a.str("ratingLevel")?.let { check(it in ratingLevels) { "action/rating $id: ratingLevel $it" } }
            a.ids("images").forEach { check(it in documents) { "action/rating $id: image $it" } }
            check(a.str("dateCreated") != null) { "action/rating $id: dateCreated missing" }
        }
        for ((id, n) in notes) {
            n.ids("components").forEach { check(it in components) { "note $id: component $it" } }
            n.ids("taggedLocations").forEach { check(it in taggedLocations) { "note $id: taggedLocation $it" } }
            n.ids("customDocuments").forEach { check(it in documents) { "note $id: document $it" } }
            check(n.str("dateCreated") != null) { "note $id: dateCreated missing" }
        }
    }
}

internal fun JsonObject.str(name: String): String? =
    get(name)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString

internal fun JsonObject.list(name: String): List<JsonObject> =
    get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()

internal fun <T> JsonObject.list(name: String, map: (JsonElement) -> T): List<T> =
    get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map(map) ?: emptyList()

internal fun JsonObject.ids(name: String): List<String> = list(name, JsonElement::getAsString)

internal fun List<JsonElement>.toJsonArray(): JsonArray = JsonArray().also { a -> forEach { a.add(it) } }

internal fun jsonString(value: String?): JsonElement = if (value == null) JsonNull.INSTANCE else JsonPrimitive(value)
