// Stand-in for the dictionary server at ApiClient.BASE_URL, which can't be had here. It serves only
// the calls that APIService makes, answering each from the request and its own state: the words
// and tags of stubs/dictionary.json, and the users, sessions and device tokens it keeps in memory.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class DictionaryServer(private val dataFile: File = File(System.getProperty("stubs.dir", "stubs"), "dictionary.json")) {
    /** The HTTP server itself: a test may add a context to it to answer one path otherwise. */
    var http: HttpServer = serve(0)
        private set
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private lateinit var words: JsonArray
    private val users = mutableListOf<JsonObject>()
    private val passwords = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, JsonObject>()
    /** Each device token posted to api/v2/auth/notifications, as {"UDID", "device_type"}. */
    val deviceTokens = mutableListOf<JsonObject>()

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        reset()
    }

    private fun serve(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val (status, body) = try {
                synchronized(this@DictionaryServer) { route(exchange) }
            } catch (e: Exception) {
                400 to message("Bad request: ${e.message}")
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** Back to the data file's dictionary, with no users, sessions or device tokens. */
    @Synchronized
    fun reset() {
        words = JsonParser().parse(dataFile.readText()).asJsonArray
        users.clear(); passwords.clear(); sessions.clear(); deviceTokens.clear()
    }

    /** An edit on the server: the word's English text changes and it counts as updated now. */
    @Synchronized
    fun changeEnglish(wordId: Int, english: String) {
        val word = words.map { it.asJsonObject }.first { it["id"].asInt == wordId }
        word.addProperty("english_word", english)
        word.addProperty("updated_at", dateFormat.format(Date()))
    }

    /** The server goes down; restart() brings it back on the same port. */
    fun stop() = http.stop(0)

    fun restart() {
        http = serve(http.address.port)
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonObject> {
        val request = exchange.requestMethod + " " + exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = if (body.isBlank()) JsonObject() else JsonParser().parse(body).asJsonObject
        return when (request) {
            "GET /api/v2/initial" -> 200 to data(words)
            "POST /api/v2/update" -> update(params)
            "GET /api/dev/dailywords" -> 200 to dailyWords()
            "POST /api/v2/auth/notifications" -> notificationToken(params)
            "POST /api/v1/auth/signup" -> signup(params)
            "POST /api/v1/auth/login" -> login(params)
            "GET /api/v1/auth/user" -> currentUser(exchange.requestHeaders.getFirst("Authorization"))
            "POST /api/v1/password/create" -> passwordReset(params)
            else -> 404 to message("Not found")
        }
    }

    /** Words updated at or after lastUpdate: the app's date has whole seconds only. */
    private fun update(params: JsonObject): Pair<Int, JsonObject> {
        val lastUpdate = dateFormat.parse(params.text("lastUpdate") ?: return 422 to message("lastUpdate is required"))
        val changed = JsonArray()
        words.map { it.asJsonObject }
            .filter { !dateFormat.parse(it["updated_at"].asString).before(lastUpdate) }
            .forEach { changed.add(it) }
        return 200 to data(changed)
    }

    /** Seven words that are not deleted, in id order. */
    private fun dailyWords(): JsonObject {
        val ids = JsonArray()
        words.map { it.asJsonObject }.filter { it["deleted_at"].isJsonNull }
            .map { it["id"].asInt }.sorted().take(7).forEach { ids.add(it) }
        return JsonObject().apply { add("words", ids) }
    }

    private fun notificationToken(params: JsonObject): Pair<Int, JsonObject> {
        val udid = params.text("UDID")
        if (udid.isNullOrEmpty()) return 422 to errors("The given data was invalid.", "UDID" to "The UDID field is required.")
        deviceTokens.add(JsonObject().apply {
            addProperty("UDID", udid)
            addProperty("device_type", params.text("device_type"))
        })
        return 200 to message("Token stored")
    }

    private fun signup(params: JsonObject): Pair<Int, JsonObject> {
        val name = params.text("name")
        val email = params.text("email")
        val password = params.text("password")
        val fieldErrors = mutableListOf<Pair<String, String>>()
        if (name.isNullOrBlank()) fieldErrors.add("name" to "The name field is required.")
        if (email.isNullOrBlank() || !email.contains("@")) fieldErrors.add("email" to "The email must be a valid email address.")
        else if (users.any { it["email"].asString.equals(email, true) }) fieldErrors.add("email" to "The email has already been taken.")
        if (password == null || password.length < 6) fieldErrors.add("password" to "The password must be at least 6 characters.")
        else if (password != params.text("password_confirmation")) fieldErrors.add("password" to "The password confirmation does not match.")
        if (params.text("access_request").isNullOrBlank()) fieldErrors.add("request" to "The access request field is required.")
        if (fieldErrors.isNotEmpty()) return 422 to errors("The given data was invalid.", *fieldErrors.toTypedArray())

        val now = dateFormat.format(Date())
        val user = JsonObject().apply {
            addProperty("id", users.size + 1)
            addProperty("name", name)
            addProperty("email", email)
            addProperty("active", 1)
            addProperty("pending", 0)
            addProperty("created_at", now)
            addProperty("updated_at", now)
            addProperty("user_type", "member")
            addProperty("user_access", "full")
        }
        users.add(user)
        passwords[email!!.lowercase()] = password!!
        return 201 to message("Successfully created user!")
    }

    private fun login(params: JsonObject): Pair<Int, JsonObject> {
        val email = params.text("email")
        val password = params.text("password")
        val fieldErrors = mutableListOf<Pair<String, String>>()
        if (email.isNullOrEmpty()) fieldErrors.add("email" to "The email field is required.")
        if (password.isNullOrEmpty()) fieldErrors.add("password" to "The password field is required.")
        if (fieldErrors.isNotEmpty()) return 422 to errors("The given data was invalid.", *fieldErrors.toTypedArray())

        val user = users.firstOrNull { it["email"].asString.equals(email, true) }
        if (user == null || passwords[email!!.lowercase()] != password) return 401 to message("Unauthorized")
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return 200 to JsonObject().apply {
            addProperty("access_token", token)
            addProperty("token_type", "Bearer")
            addProperty("expires_at", dateFormat.format(Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L)))
        }
    }

    private fun currentUser(authorization: String?): Pair<Int, JsonObject> {
        val user = sessions[authorization?.removePrefix("Bearer ")] ?: return 401 to message("Unauthenticated.")
        return 200 to user
    }

    private fun passwordReset(params: JsonObject): Pair<Int, JsonObject> {
        val email = params.text("email")
        if (users.none { it["email"].asString.equals(email, true) }) {
            return 404 to message("We can't find a user with that e-mail address.")
        }
        return 200 to message("We have e-mailed your password reset link!")
    }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun data(list: JsonArray) = JsonObject().apply { add("data", list) }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun errors(summary: String, vararg fieldErrors: Pair<String, String>) = message(summary).apply {
        val errors = JsonObject()
        for ((field, error) in fieldErrors) {
            val list = errors.getAsJsonArray(field) ?: JsonArray().also { errors.add(field, it) }
            list.add(error)
        }
        add("errors", errors)
    }
}
