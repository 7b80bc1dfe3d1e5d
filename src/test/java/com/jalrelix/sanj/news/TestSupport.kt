package com.jalrelix.sanj.news

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalrelix.sanj.news.activity.MainActivity
import com.jalrelix.sanj.news.backend.NewsBackend
import com.jalrelix.sanj.news.utils.Global

import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** Starts the backend stand-in and points the app at it through its own setting. */
fun startBackend(): NewsBackend {
    val backend = NewsBackend().start()
    Global.setUrls(RuntimeEnvironment.getApplication(), backend.baseUrl, backend.baseUrl + "images/")
    return backend
}

/** A test with the backend stand-in running, the app pointed at it. */
abstract class BackendTest {
    lateinit var backend: NewsBackend

    @Before
    fun startTheBackend() {
        backend = startBackend()
    }

    @After
    fun stopTheBackend() = backend.stop()
}

/** MainActivity once its home feed shows, switched to the bottom bar's item. */
fun mainOnTab(itemId: Int): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    waitUntil { (main.findViewById<RecyclerView>(R.id.rv_latestNews).adapter?.itemCount ?: 0) > 0 }
    main.findViewById<BottomNavigationView>(R.id.bottombar).selectedItemId = itemId
    waitUntil { true }
    return main
}

/** A pull gesture: the layout shows its spinner, then calls its listener. */
fun pullToRefresh(layout: SwipeRefreshLayout) {
    layout.isRefreshing = true
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/**
 * Waits for the share chooser that the activity starts, past the permission requests. Picasso
 * holds its targets weakly, so a collection runs first, while the image is still on its way.
 */
fun chooserStartedBy(activity: Activity): Intent {
    System.gc()
    val found = ArrayList<Intent>()
    waitUntil {
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.action == Intent.ACTION_CHOOSER }.forEach { found.add(it) }
        found.isNotEmpty()
    }
    return found.single()
}

/**
 * Runs the main looper until the condition holds, or fails after the deadline. The clock moves on
 * as the loop waits, so delayed messages (also on background loopers) come due.
 */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $seconds s" }
        Thread.sleep(20)
    }
}

/**
 * The host's answer to the last permission request, which must ask for this permission: the
 * grant, then the result that the activity (and a fragment behind it) gets. Returns the request
 * code as the activity saw it.
 */
fun answerPermission(activity: Activity, permission: String, granted: Boolean): Int {
    val asked = shadowOf(activity).lastRequestedPermission
    check(asked.requestedPermissions.toList() == listOf(permission)) { "asked for ${asked.requestedPermissions.toList()}" }
    val requestCode = asked.requestCode
    if (granted) shadowOf(activity.application).grantPermissions(permission)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
    Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(activity, requestCode, data)
    return requestCode
}

/** The device's media store, which Robolectric lacks: keeps each inserted image in a file. */
open class MediaStoreProvider : android.content.ContentProvider() {
    private val files = java.io.File(System.getProperty("java.io.tmpdir"), "media-store").apply { mkdirs() }
    private var next = 0L

    override fun onCreate() = true
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = android.content.ContentUris.withAppendedId(uri, ++next)
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<out String>?) = 1
    override fun getType(uri: android.net.Uri) = "image/jpeg"
    override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
    override fun openFile(uri: android.net.Uri, mode: String): android.os.ParcelFileDescriptor =
        android.os.ParcelFileDescriptor.open(java.io.File(files, uri.lastPathSegment!!),
            android.os.ParcelFileDescriptor.parseMode(mode) or android.os.ParcelFileDescriptor.MODE_CREATE)
}

/** Takes the device off the network, or puts it back on Wi-Fi. */
fun online(on: Boolean) {
    val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java))
    connectivity.setActiveNetworkInfo(if (!on) null else org.robolectric.shadows.ShadowNetworkInfo.newInstance(
        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
}

/** Scrolls the list to its end while offline, then, back online, a little up and to the end again. */
fun scrollToTheEndOfflineThenOnline(list: RecyclerView) {
    online(false)
    list.scrollBy(0, 100000)
    online(true)
    list.scrollBy(0, -200)
    list.scrollBy(0, 100000)
}

/** A media store that takes no image, as on a device without room or access. */
class FullMediaStoreProvider : MediaStoreProvider() {
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
}

/** The host's parts that sharing needs: Picasso's provider and a media store, working or full. */
fun setUpSharing(mediaStore: Boolean = true) {
    org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java,
        "com.jalrelix.sanj.news.com.squareup.picasso")
    org.robolectric.Robolectric.setupContentProvider(
        if (mediaStore) MediaStoreProvider::class.java else FullMediaStoreProvider::class.java, "media")
}
