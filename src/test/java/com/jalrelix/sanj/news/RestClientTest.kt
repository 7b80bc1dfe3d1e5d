/*
 * Tests cover how RestClient reports category requests that are sent through ApiClient to a
 * MockWebServer, and calls that fail outright. setUp starts the server and stores its root URL
 * with Global.setUrls, so ApiClient builds its client against it. Each request enqueues one canned
 * reply and sends getCategoryList through RestClient. The callback's two methods append to
 * completed and failures, and tests clear these between cases. For 400, 401 and 404 the message
 * field of the JSON body is shown as a toast. For 500, 403 and 503 a generic toast is shown. A 404
 * with a body that is not JSON shows no toast. All of these complete with null; 200 completes with
 * the parsed body.
 */
package com.jalrelix.sanj.news

import androidx.appcompat.app.AppCompatActivity

import com.jalrelix.sanj.news.callback.ResponseCallback
import com.jalrelix.sanj.news.model.category.CategoryResponse
import com.jalrelix.sanj.news.network.ApiClient
import com.jalrelix.sanj.news.network.ApiInterface
import com.jalrelix.sanj.news.network.RestClient
import com.jalrelix.sanj.news.utils.Global

import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

import java.io.IOException
import java.net.ConnectException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * callback lists.
     */
    private val server = MockWebServer()
    private lateinit var activity: AppCompatActivity
    /**
     * Null entries are recorded too, so listOf(null) proves the callback ran exactly once, with a
     * null response.
     */
    private val completed = ArrayList<Response<CategoryResponse>?>()
    private val failures = ArrayList<Throwable>()

    private val callback = object : ResponseCallback<CategoryResponse> {
        override fun onProcessCompleted(response: Response<CategoryResponse>?) {
            completed.add(response)
        }

        override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
            failures.add(t)
        }
    }

    @Before
    fun setUp() {
        server.start()
        // The server's root, with a trailing slash, becomes the stored base URL. The second URL is
        // left empty.
        Global.setUrls(RuntimeEnvironment.getApplication(), server.url("/").toString(), "")
        // A set-up activity is handed to both ApiClient and RestClient. Toasts raised through it
        // are read from ShadowToast.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Sends one categories request to the mock server through ApiClient and RestClient. */
    private fun request(code: Int, body: String) {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))
        // The count is taken before sending, so the wait below looks for this request and not an
        // earlier one.
        val before = server.requestCount
        val call = ApiClient.getClient(activity).create(ApiInterface::class.java).getCategoryList()
        RestClient(activity, callback).executeRequest(call)
        waitUntil { server.requestCount > before }
        // A fixed pause plus one more waitUntil pass give the reply time to reach the callback
        // before the test asserts.
        Thread.sleep(200)
        waitUntil { true }
    }

    @Test
    fun errorCodesWithAJsonMessageToastItAndCompleteWithNull() {
        for (code in listOf(400, 401, 404)) {
            completed.clear()
            request(code, "{\"message\":\"Bad thing $code\"}")
            // The message field is shown as is: for code 401 the toast is "Bad thing 401".
            assertEquals("Bad thing $code", ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(null), completed)
        }
        completed.clear()
        // A 500 shows the generic text even though its body is not JSON.
        request(500, "oops")
        assertEquals("Something went wrong. Try later!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(null), completed)
    }

    @Test
    fun unparsableErrorBodiesAndOtherCodesCompleteWithNull() {
        request(404, "not json")
        // A 404 with a body that is not JSON shows no toast at all. Toasts reset for each test, so
        // null means none was shown.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(null), completed)
        completed.clear()
        // Codes outside 400, 401, 404 and 500 also complete with null. After 403 and then 503, the
        // latest toast is the generic one.
        for (code in listOf(403, 503)) request(code, "{\"message\":\"Forbidden\"}")
        assertEquals("Something went wrong. Try later!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(null, null), completed)
        completed.clear()
        request(200, "{\"status\":true,\"data\":[{\"id\":3,\"category_name\":\"Sports\"}]}")
        // On 200 the body is parsed, and category_name maps to categoryName.
        assertEquals("Sports", completed.single()!!.body()!!.data!![0].categoryName)
    }

    @Test
    fun failuresAreReportedWithTheMessageTheirCauseChooses() {
        // The toast depends on the cause. An IOException caused by a ConnectException gives the
        // internet-connection text, while a plain IOException gives the try-later text. Both go
        // only to onFailure.
        RestClient(activity, callback).executeRequest(FailingCall(IOException("x", ConnectException("Network is unreachable"))))
        assertEquals("Please check your internet connection or try after sometime!", ShadowToast.getTextOfLatestToast())
        RestClient(activity, callback).executeRequest(FailingCall(IOException("timeout")))
        assertEquals("Please try after sometime!", ShadowToast.getTextOfLatestToast())
        assertEquals(2, failures.size)
        assertFalse(completed.any())
    }

    @Test
    fun apiClientUsesTheStoredBaseUrlElseTheDefault() {
        assertEquals(server.url("/").toString(), ApiClient.getClient(activity).baseUrl().toString())
        // An empty stored URL makes ApiClient fall back to Global.BASE_URL. A null context does
        // the same.
        Global.setUrls(activity, "", "")
        assertEquals(Global.BASE_URL, ApiClient.getClient(activity).baseUrl().toString())
        assertEquals(Global.BASE_URL, ApiClient.getClient(null).baseUrl().toString())
    }

    /** A call that fails at once with the given error, as OkHttp reports a network failure. */
    private class FailingCall(private val error: Throwable) : Call<CategoryResponse> {
        /**
         * onFailure runs at once on the calling thread, so the toast is already there when
         * executeRequest returns.
         */
        override fun enqueue(callback: Callback<CategoryResponse>) = callback.onFailure(this, error)
        override fun execute(): Response<CategoryResponse> = throw error
        override fun isExecuted() = true
        override fun cancel() {}
        override fun isCanceled() = false
        override fun clone(): Call<CategoryResponse> = this
        /**
         * A fixed loopback URL gives any caller of request() a real value.
         */
        override fun request(): Request = Request.Builder().url("http://127.0.0.1/").build()
        override fun timeout(): okio.Timeout = okio.Timeout.NONE
    }
}
