// Stand-in for the app's REST news backend, which can't be had here: a small HTTP server on
// 127.0.0.1 serving every route of network/ApiInterface.kt from news-data.json beside this file.
// It computes pages, filters, details and related news from that data, keeps posted push tokens,
// and serves the placeholder images its answers name. Compiled for the tests and the start only.
package com.jalrelix.sanj.news.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Collections

import javax.imageio.ImageIO

class NewsBackend(dataFile: File = File("stubs/backend/news-data.json")) {
    private val data: JsonObject = JsonParser().parse(dataFile.readText()).asJsonObject
    private val perPage = data["per_page"].asInt
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Push tokens posted to api/store-fcm-token, by device id. */
    val tokens: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())

    private val received: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Every request received so far, as method, path and query, e.g. "GET /api/home?page=1". */
    val requests: List<String> get() = synchronized(received) { received.toList() }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, json("status" to false, "message" to e.toString()))
            }
        }
    }

    fun start(): NewsBackend {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private class NotFound(message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery)
        received.add("${exchange.requestMethod} $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        if (path.startsWith("/images/")) {
            return sendImage(exchange, path.removePrefix("/images/"))
        }
        val page = query["page"]?.toIntOrNull() ?: 1
        val parts = path.trim('/').split('/')
        val answer: JsonObject = try {
            when {
                path == "/api/home" -> home(page, path)
                path == "/api/videos" -> paged(news().filter { it.has("video_id") }, page, path)
                path == "/api/get-short-news" -> shortNews(page, path)
                path == "/api/categories" -> ok(data["categories"].asJsonArray.deepCopy())
                path == "/api/cities" -> ok(cities())
                path == "/api/blocks" -> ok(blocks())
                path == "/api/epaper" -> ok(ePapers(query["date"] ?: ""))
                path == "/api/store-fcm-token" && exchange.requestMethod == "POST" -> storeToken(exchange)
                parts.size == 4 && parts[1] == "news" && parts[3] == "detail" -> newsDetail(id(parts[2]))
                parts.size == 4 && parts[1] == "category" && parts[3] == "news" -> categoryNews(id(parts[2]), page, path)
                parts.size == 4 && parts[1] == "city" && parts[3] == "news" -> cityNews(id(parts[2]), page, path)
                parts.size == 4 && parts[1] == "block" && parts[3] == "detail" -> blockDetail(id(parts[2]))
                else -> throw NotFound("No route for $path")
            }
        } catch (e: NotFound) {
            return send(exchange, 404, json("status" to false, "message" to e.message))
        }
        send(exchange, 200, answer)
    }

    private fun id(text: String) = text.toIntOrNull() ?: throw NotFound("Bad id $text")

    private fun news(): List<JsonObject> = data["news"].asJsonArray.map { it.asJsonObject }

    private fun image(name: String) = baseUrl + "images/" + name

    /** A news item with the keys of NewsDataItem / NewsDetailModel. */
    private fun newsItem(item: JsonObject): JsonObject {
        val out = JsonObject()
        for (key in listOf("id", "cat_id", "news_date", "news_time", "heading_unicode", "sub_heading_unicode",
            "details_unicode", "web_url", "video", "video_id")) {
            item[key]?.let { out.add(key, it) }
        }
        val images = item["images"].asJsonArray
        val first = if (images.size() > 0) image(images[0].asString) else ""
        out.addProperty("image_url", first)
        out.addProperty("primary_image", first)
        return out
    }

    private fun home(page: Int, path: String): JsonObject {
        val all = news()
        val inner = JsonObject()
        inner.add("top_news", JsonArray().apply {
            all.filter { it["top"]?.asBoolean == true }.forEach { add(newsItem(it)) }
        })
        inner.add("cat", data["home_tabs"].asJsonArray.deepCopy())
        inner.add("category", data["categories"].asJsonArray.deepCopy())
        inner.add("latest_news", page(all.map { newsItem(it) }, page, path))
        return ok(inner)
    }

    private fun shortNews(page: Int, path: String): JsonObject {
        val items = data["short_news"].asJsonArray.map {
            val item = it.asJsonObject
            json("id" to item["id"].asInt, "name" to item["name"].asString, "image_url" to image(item["image"].asString))
        }
        return ok(page(items, page, path))
    }

    private fun categoryNews(categoryId: Int, page: Int, path: String): JsonObject {
        if (categoryId != 0 && data["categories"].asJsonArray.none { it.asJsonObject["id"].asInt == categoryId }) {
            throw NotFound("Category not found")
        }
        return paged(news().filter { categoryId == 0 || it["cat_id"].asInt == categoryId }, page, path)
    }

    private fun cityNews(cityId: Int, page: Int, path: String): JsonObject {
        val city = data["cities"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == cityId }
            ?: throw NotFound("City not found")
        val answer = paged(news().filter { it["city_id"]?.takeUnless { c -> c.isJsonNull }?.asInt == cityId }, page, path)
        answer.add("city_name", city["city_name"])
        return answer
    }

    private fun cities(): JsonArray = JsonArray().apply {
        data["cities"].asJsonArray.map { it.asJsonObject }.sortedBy { it["sort_order"].asInt }.forEach { add(it) }
    }

    private fun blocks(): JsonArray = JsonArray().apply {
        data["blocks"].asJsonArray.map { it.asJsonObject }.forEach {
            add(json("id" to it["id"].asInt, "title" to it["title"].asString, "image_url" to image(it["image"].asString)))
        }
    }

    private fun blockDetail(blockId: Int): JsonObject {
        val block = data["blocks"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == blockId }
            ?: throw NotFound("Block not found")
        val out = block.deepCopy()
        out.remove("image")
        out.addProperty("image_url", image(block["image"].asString))
        return ok(out)
    }

    private fun ePapers(date: String): JsonArray {
        val day = try {
            LocalDate.parse(date)
        } catch (e: Exception) {
            throw NotFound("Bad date $date")
        }
        return JsonArray().apply {
            data["epapers"].asJsonArray.map { it.asJsonObject }
                .filter { LocalDate.now().minusDays(it["days_ago"].asLong) == day }
                .forEach {
                    add(json("id" to it["id"].asInt, "region" to it["region"].asInt, "region_name" to it["region_name"].asString,
                        "image_url" to image(it["image"].asString), "pdf_url" to it["pdf_url"].asString,
                        "news_date" to date, "news_time" to it["news_time"].asString))
                }
        }
    }

    private fun newsDetail(newsId: Int): JsonObject {
        val item = news().firstOrNull { it["id"].asInt == newsId } ?: throw NotFound("News not found")
        val answer = ok(newsItem(item))
        answer.add("related_news", JsonArray().apply {
            news().filter { it["cat_id"] == item["cat_id"] && it["id"].asInt != newsId }.take(3).forEach { add(newsItem(it)) }
        })
        val cityId = item["city_id"]?.takeUnless { it.isJsonNull }?.asInt
        val city = data["cities"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asInt == cityId }
        answer.addProperty("city_name", city?.get("city_name")?.asString ?: "")
        answer.add("categories", JsonArray().apply {
            data["categories"].asJsonArray.map { it.asJsonObject }.filter { it["id"] == item["cat_id"] }
                .forEach { add(it["category_name"]) }
        })
        answer.add("images", JsonArray().apply {
            item["images"].asJsonArray.forEachIndexed { i, name -> add(json("id" to i + 1, "image_url" to image(name.asString))) }
        })
        return answer
    }

    private fun storeToken(exchange: HttpExchange): JsonObject {
        val form = params(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val token = form["fcm_token"]
        val device = form["device_id"]
        if (token.isNullOrEmpty() || device.isNullOrEmpty()) throw NotFound("fcm_token and device_id are required")
        tokens[device] = token
        return json("status" to true, "message" to "Token stored")
    }

    /** A page of items with the keys of NewsByCategoryResponse, plus status. */
    private fun paged(items: List<JsonObject>, page: Int, path: String): JsonObject {
        val answer = page(items.map { if (it.has("images")) newsItem(it) else it }, page, path)
        answer.addProperty("status", true)
        return answer
    }

    private fun page(items: List<JsonObject>, page: Int, path: String): JsonObject {
        val lastPage = maxOf(1, (items.size + perPage - 1) / perPage)
        val from = (page - 1) * perPage
        val slice = if (page < 1 || from >= items.size) emptyList() else items.subList(from, minOf(items.size, from + perPage))
        val url = baseUrl + path.trimStart('/') + "?page="
        return JsonObject().apply {
            add("data", JsonArray().apply { slice.forEach { add(it) } })
            addProperty("current_page", page)
            addProperty("per_page", perPage)
            addProperty("total", items.size)
            addProperty("last_page", lastPage)
            if (slice.isEmpty()) add("from", null) else addProperty("from", from + 1)
            if (slice.isEmpty()) add("to", null) else addProperty("to", from + slice.size)
            addProperty("path", baseUrl + path.trimStart('/'))
            addProperty("first_page_url", url + 1)
            addProperty("last_page_url", url + lastPage)
            addProperty("next_page_url", if (page < lastPage) url + (page + 1) else null)
            addProperty("prev_page_url", if (page > 1) url + (page - 1) else null)
        }
    }

    private fun ok(inner: JsonElement) = JsonObject().apply {
        addProperty("status", true)
        add("data", inner)
    }

    private fun json(vararg pairs: Pair<String, Any?>) = Gson().toJsonTree(linkedMapOf(*pairs)).asJsonObject

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A small solid placeholder; its colour comes from the name, so each picture differs. */
    private fun sendImage(exchange: HttpExchange, name: String) {
        val picture = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        val colour = 0x404040 or (name.hashCode() and 0xBFBFBF)
        for (x in 0 until 64) for (y in 0 until 48) picture.setRGB(x, y, colour)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
