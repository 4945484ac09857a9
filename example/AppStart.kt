// The start's example: launches MainActivity under Robolectric (the Android host) as the launcher
// would, and plays the Dart side from a steps file (-Dsteps=FILE, one JSON object a line).
// It also does the rest of the host's part: activities and services that the app starts are run,
// broadcasts reach the manifest's receivers, and StreamServer serves the streams on this machine.
package example

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.privavia.app.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.time.Duration

/**
 * Robolectric runs this as a test on a 960x540 landscape television screen at mdpi, and replaces
 * StatFs and AudioTrack with HostStatFs and ClockedAudioTrack.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = [HostStatFs::class, ClockedAudioTrack::class])
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A stack of activities: the last one is the front. settle pushes each started activity and
     * pops a finishing one, but never pops the only one left.
     */
    private val activities = ArrayList<ActivityController<out Activity>>()
    /**
     * Keyed by class, so a second start of the same service reuses its controller and only gets
     * another onStartCommand. Insertion order decides which self-stopped service settle finds
     * first.
     */
    private val services = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    /**
     * Canned replies to the app's calls, by method name. A method that is present with a null
     * value replies success(null); a method that is absent replies notImplemented.
     */
    private val answers = HashMap<String, Any?>()
    /**
     * Passed to each onStartCommand and raised after each one, so the ids run 1, 2, 3 across all
     * services.
     */
    private var startId = 1
    /**
     * Set in run before any step is read; every "${server}" in a step line becomes this address.
     */
    private lateinit var server: String

    /**
     * Null before the first activity is set up.
     */
    private val front: Activity? get() = activities.lastOrNull()?.get()

    @Test
    fun run() {
        val steps = System.getProperty("steps").orEmpty()
        // The literal text ${steps} counts as missing, just like an absent or blank property.
        require(steps.isNotBlank() && steps != "\${steps}") { "name a steps file: -Dsteps=FILE" }
        // Started before the activity, so stream addresses exist before any step runs. Each
        // request is printed as it arrives.
        server = StreamServer { println("http GET $it") }.url
        setUpHost()
        // Has to come before the first activity is built, so its window starts out of touch mode.
        Remote.tvMode()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, MainActivity::class.java.name)
        // setup takes the activity through create, start, resume and visible, as a launch does.
        activities += Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val messenger = (front as MainActivity).flutterEngine!!.dartExecutor.binaryMessenger
        // Each call is printed. Only a call that expects a reply (a non-null result) is answered,
        // from answers, at the time of the call.
        messenger.setDartSide { channel, call, result ->
            println("dart <- $channel ${call.method} ${show(call.arguments)}")
            if (result != null) {
                if (answers.containsKey(call.method)) result.success(answers[call.method])
                else result.notImplemented()
            }
        }
        // Carries out anything MainActivity started during setup before the first step runs.
        settle()
        println("front: ${front?.javaClass?.simpleName}")
        // Lines are trimmed, and blank lines and lines starting with // are skipped, so a steps
        // file can hold comments.
        for (line in File(steps).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("//") }) {
            println("> $line")
            val step = JSONObject(line.replace("\${server}", server))
            // The first matching key in this order wins, so a step holding both "channel" and
            // "key" only makes the channel call.
            when {
                // The args go through plain so they arrive in the codec's types, and printer
                // prints the reply.
                step.has("channel") -> messenger.callFromDart(
                    step.getString("channel"), step.getString("method"), plain(step.opt("args")), printer()
                )
                // Applies only to calls made after this step; a JSON null value stores null.
                step.has("answer") -> answers[step.getString("answer")] = plain(step.opt("value"))
                step.has("key") -> key(step.getString("key"))
                step.has("back") -> key("KEYCODE_BACK")
                step.has("click") -> click(step.getString("click"))
                step.has("clickText") -> clickText(step.getString("clickText"))
                // Only a key-down event is sent, and only to this app's package, so any receiver
                // that waits for key-up sees nothing.
                step.has("mediaButton") -> app.sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName).putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString(step.getString("mediaButton")))
                    )
                )
                step.has("query") -> query(step.getString("query"))
                // The value is milliseconds of host time; see pass.
                step.has("wait") -> pass(step.getLong("wait"))
                step.has("screenshot") -> screenshot(step.getString("screenshot"))
                // Marks the feature as present; there is no step that removes it again.
                step.has("feature") -> shadowOf(app.packageManager).setSystemFeature(step.getString("feature"), true)
                else -> println("unknown step")
            }
            // Each step is followed by settle, so any activity or service it started is already
            // running when the front and focus are printed.
            settle()
            println("front: ${front?.javaClass?.simpleName}, focus: ${front?.let { Remote.focus(it) }}")
        }
    }

    /** The host's own part: the TV provider that keeps Watch Next rows, decoders, and this machine's memory. */
    private fun setUpHost() {
        android.media.tv.WatchNextProviderStandIn.register()
        // The device's decoders (AAC audio, H.264 video), which pass their bytes through.
        for ((mime, name) in listOf("audio/mp4a-latm" to "host.aac.decoder", "video/avc" to "host.avc.decoder")) {
            // Each decoder advertises only its MIME type.
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
            // Video also advertises the flexible YUV 4:2:0 colour format, and no other.
            if (mime.startsWith("video")) capabilities.setColorFormats(intArrayOf(COLOR_FormatYUV420Flexible))
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities.build()).build())
            // Input and output buffers of 100000 bytes each; the codec copies input to output
            // unchanged.
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
        }
        // The cast needs the JDK's com.sun.management interface for totalMemorySize and
        // freeMemorySize.
        val memory = (java.lang.management.ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean)
        // ActivityManager.getMemoryInfo then reports this machine's total and free memory.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = memory.totalMemorySize; availMem = memory.freeMemorySize })
    }

    /** Runs the main looper and carries out what the app asked of the system, until nothing is left. */
    private fun settle() {
        val shadowApp = shadowOf(app)
        // At most 50 rounds: a chain of starts that keeps going past that is left unhandled, and
        // no error is raised.
        repeat(50) {
            // Idling first runs posted work, which may queue the starts and stops checked below.
            shadowOf(Looper.getMainLooper()).idle()
            var changed = false
            // Only one started activity is handled per round; further ones wait for later rounds.
            shadowApp.nextStartedActivity?.let { intent ->
                println("started activity: ${describe(intent)}")
                // Needs an explicit component; an intent without one throws on the !!.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                // The old top is paused and stopped but not destroyed, so it can be restarted when
                // the new one finishes.
                activities.lastOrNull()?.pause()?.stop()
                activities += Robolectric.buildActivity(cls, intent).setup()
                changed = true
            }
            shadowApp.nextStartedService?.let { intent ->
                println("started service: ${describe(intent)}")
                val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
                // The service is created only on its first start.
                val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
                // onStartCommand is called directly with flags 0; its return value is ignored.
                controller.get().onStartCommand(intent, 0, startId++)
                changed = true
            }
            shadowApp.nextStoppedService?.let { intent ->
                println("stopped service: ${intent.component?.className}")
                // remove returns null for a service that was never started here, and destroy is
                // then skipped.
                services.remove(Class.forName(intent.component!!.className))?.destroy()
                changed = true
            }
            // Only one self-stopped service is removed per round.
            services.entries.firstOrNull { shadowOf(it.value.get()).isStoppedBySelf }?.let {
                println("service stopped itself: ${it.key.name}")
                services.remove(it.key)?.destroy()
                changed = true
            }
            val top = activities.lastOrNull()
            // The size check keeps the last remaining activity even while it is finishing.
            if (top != null && top.get().isFinishing && activities.size > 1) {
                println("finished activity: ${top.get().javaClass.name}")
                top.pause().stop().destroy()
                activities.removeAt(activities.size - 1)
                // The activity below is restarted, resumed and given window focus, as when it
                // comes back to the front.
                activities.last().restart().resume().windowFocusChanged(true)
                changed = true
            }
            // Any round that changed something loops again, because handling a start can post more
            // work.
            if (!changed) return
        }
    }

    /** Lets [ms] pass: the main looper and Robolectric's clock, and real time for the player's threads. */
    private fun pass(ms: Long) {
        // Time is read from Robolectric's clock, which only idleFor below moves forward.
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            // The wait goes in slices of at most 50 ms: a wait of 120 runs as 50, 50, 20.
            val step = minOf(50, end - SystemClock.uptimeMillis())
            // Real sleep gives the player's own threads the same amount of wall time.
            Thread.sleep(step)
            // Advances the clock by the slice and runs tasks that come due, which is what ends the
            // loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            settle()
        }
    }

    private fun key(name: String) {
        // Without an activity, nothing happens and nothing is printed.
        val activity = front ?: return
        val consumed = Remote.press(activity, KeyEvent.keyCodeFromString(name))
        println("key $name: ${if (consumed) "consumed" else "not consumed"}")
    }

    private fun click(idName: String) {
        val activity = front ?: return
        // getIdentifier returns 0 for an unknown id name, and the lookup is then skipped.
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        val view = if (id == 0) null else activity.window.decorView.findViewById<View>(id)
        println(if (view?.performClick() == true) "clicked $idName" else "no clickable view $idName")
    }

    private fun clickText(text: String) {
        val root = front?.window?.decorView ?: return
        // Takes the first shown view in depth-first order whose text or content description equals
        // the text exactly.
        var view = Remote.find(root) { v ->
            v.isShown && ((v as? TextView)?.text?.toString() == text || v.contentDescription?.toString() == text)
        }
        // Climbs to the nearest clickable ancestor; it ends as null once the parent is no longer a
        // View.
        while (view != null && !view.isClickable) view = view.parent as? View
        println(if (view?.performClick() == true) "clicked \"$text\"" else "nothing clickable shows \"$text\"")
    }

    private fun query(uri: String) {
        // A null projection asks for all columns.
        val cursor = app.contentResolver.query(Uri.parse(uri), null, null, null, null)
        // A null cursor means no provider answered the URI.
        if (cursor == null) { println("no rows: no provider"); return }
        cursor.use {
            println("${it.count} row(s)")
            while (it.moveToNext()) {
                // Null columns are left out, so a row prints as e.g. "_id=3, title=News".
                println((0 until it.columnCount).filter { i -> !it.isNull(i) }
                    .joinToString(", ") { i -> "${it.getColumnName(i)}=${it.getString(i)}" })
            }
        }
    }

    private fun screenshot(path: String) {
        val root = front?.window?.decorView ?: return
        // Sizes are clamped to at least 1, so a decor view that has not been laid out yields a 1x1
        // image instead of an exception.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot $path (${bitmap.width}x${bitmap.height})")
    }

    /**
     * Prints the one reply for each step's call; an error's details are not printed.
     */
    private fun printer() = object : MethodChannel.Result {
        override fun success(result: Any?) = println("reply: success ${show(result)}")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("reply: error $errorCode $errorMessage")
        override fun notImplemented() = println("reply: not implemented")
    }

    private fun describe(intent: Intent): String =
        "${intent.component?.className} action=${intent.action} extras=${show(intent.extras)}"

    /**
     * Bundle keys are sorted for stable output; maps and collections keep their own order.
     */
    private fun show(value: Any?): String = when (value) {
        is Bundle -> value.keySet().sorted().joinToString(", ", "{", "}") { "$it=${show(value.get(it))}" }
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
        is Collection<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is Array<*> -> value.joinToString(", ", "[", "]") { show(it) }
        else -> value.toString()
    }

    /** JSON as the Dart side's codec delivers it: maps, lists, Integer or Long, Double, String, Boolean. */
    private fun plain(value: Any?): Any? = when (value) {
        // Whole numbers that fit an Int become Int (5 stays 5), larger ones stay Long
        // (3000000000), and any other Number becomes Double.
        null, JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        is Number -> if (value is Int) value else value.toDouble()
        else -> value
    }
}
