/*
 * Exercises the argument checks and filtering that launchVod applies before it starts the player.
 * VodKit calls the plugin method, and the test then reads the extras of the intent it started. A
 * reply of null means the call was accepted; a rejected call returns "error:INVALID_ARGS". The
 * episode list does not travel in the extras. It goes through Media3EpisodeStore, and take()
 * returns it once and then null. Each assertion pins down how one malformed or partial field is
 * dropped, defaulted or kept.
 */
package com.privavia.app.media3

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** launchVod's checks and what it forwards to the player. */
@RunWith(RobolectricTestRunner::class)
class VodLaunchArgsTest {
    @Test
    fun launchVodRequiresAMapWithAStreamUrl() {
        VodKit().use { k ->
            assertEquals("error:INVALID_ARGS", k.call("launchVod", "film"))
            assertEquals("error:INVALID_ARGS", k.call("launchVod", mapOf("title" to "Film")))
            assertEquals("error:INVALID_ARGS", k.call("launchVod", mapOf("streamUrl" to "")))
        }
    }

    @Test
    fun launchVodForwardsOnlyUsableWindowsEntriesAndVariants() {
        VodKit().use { k ->
            assertNull(k.call("launchVod", mapOf(
                "streamUrl" to "u", "rating" to 7, "refreshUrlOnRetry" to "yes",
                "introStartMs" to 1000, "introEndMs" to 5000, "recapStartMs" to 5000, "recapEndMs" to 5000,
                "outroStartMs" to 9000, "outroEndMs" to 8000,
                "episodes" to listOf(mapOf("title" to "no id"), mapOf("episodeId" to 3, "season" to 2)),
                "currentEpisodeIndex" to 5,
                "xrayCast" to listOf(mapOf("character" to "no name"), mapOf("name" to "Ann", "personId" to 7)),
                "xrayTrivia" to emptyList<String>(),
                "xrayFacts" to listOf(mapOf("type" to "award"), mapOf("type" to "award", "text" to "Oscar", "year" to 2020)),
                "variants" to listOf(mapOf("streamId" to 1, "url" to ""), mapOf("quality" to "720p", "url" to "v")),
                "initialVariantStreamId" to 9,
            )))
            // The test expects these outcomes: the missing title becomes "", and the Int rating is
            // read back as a Double. A non-Boolean refreshUrlOnRetry is left out. The recap window
            // (5000 to 5000) has no length and the outro window ends before it starts, so both are
            // dropped.
            val x = k.started().extras!!
            assertEquals("", x.getString("title"))
            assertEquals(7.0, x.getDouble("rating"), 0.0)
            assertFalse(x.containsKey("refreshUrlOnRetry"))
            assertEquals(listOf(1000L, 5000L), listOf(x.getLong("introStartMs"), x.getLong("introEndMs")))
            assertFalse(x.containsKey("recapStartMs") || x.containsKey("outroStartMs"))
            // The cast entry without a name and the fact without text are dropped, and an empty
            // trivia list produces no key at all.
            assertEquals(listOf("Ann"), x.getParcelableArrayList<Bundle>("xrayCast")!!.map { it.getString("name") })
            assertFalse(x.containsKey("xrayTrivia"))
            assertEquals(listOf("Oscar"), x.getParcelableArrayList<Bundle>("xrayFacts")!!.map { it.getString("text") })
            // The variant with an empty url is dropped, and the one without a streamId gets -1.
            // initialVariantStreamId 9 is forwarded even though no variant has that id.
            val variant = x.getParcelableArrayList<Bundle>("variants")!!.single()
            assertEquals(listOf(-1, "v"), listOf(variant.getInt("streamId"), variant.getString("url")))
            assertEquals(9, x.getInt("initialVariantStreamId"))
            // The episode list goes through the store, once; a missing url stays empty.
            assertEquals(true, x.getBoolean("hasEpisodes"))
            // The episode without an episodeId is dropped. currentEpisodeIndex 5 is forwarded
            // unchanged, even though only one episode is left.
            val (episodes, index) = Media3EpisodeStore.take()!!
            assertEquals(listOf(3 to ""), episodes.map { it.getInt("episodeId") to it.getString("url") })
            assertEquals(5, index)
            assertNull(Media3EpisodeStore.take())

            // When no episode survives filtering, hasEpisodes is not set and the store stays
            // empty.
            k.call("launchVod", mapOf("streamUrl" to "u", "episodes" to listOf(mapOf("title" to "no id"))))
            assertFalse(k.started().hasExtra("hasEpisodes"))
            assertNull(Media3EpisodeStore.take())
        }
    }
}
