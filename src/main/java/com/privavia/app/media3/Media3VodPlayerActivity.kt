/*
 * Plays a movie or an episode described by intent extras, with resume, skip windows, an up-next
 * countdown, X-Ray, quality variants, audio and subtitle tracks, online subtitles and a sleep
 * timer. onCreate reads the extras and the episode store, builds the views and the ExoPlayer, then
 * load() sets the media item; after that a one-second tick pushes progress, shows the skip button
 * and runs the countdown. Menus opened from the controls either change the track selection or call
 * load() again at the current position, which is also how an external subtitle file is added or
 * shifted. Every exit goes through notifyClosedOnce, so Dart gets the final position and subtitle
 * state exactly once.
 */
package com.privavia.app.media3

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import com.privavia.app.R
import java.io.File
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Lecteur **VOD** Media3 : film ou épisode reçu de Dart, reprise à la position, fenêtres
 * « passer » (intro, récap, générique), épisode suivant, X-Ray, qualités par variantes,
 * pistes audio/sous-titres (dont sous-titres en ligne synchronisables) et veille.
 * La fermeture est signalée une seule fois à Dart avec la position finale.
 */
class Media3VodPlayerActivity : Activity() {

  private lateinit var playerView: PlayerView
  private var player: ExoPlayer? = null
  private var playerListener: Player.Listener? = null
  private val handler = Handler(Looper.getMainLooper())

  /** Épisode de la liste reçue via [Media3EpisodeStore]. */
  data class Episode(
    val season: Int,
    val number: Int,
    val title: String,
    val url: String,
    val plot: String?,
    val thumbUrl: String?,
    val positionMs: Long,
    val durationMs: Long,
  )

  data class Variant(val streamId: Int, val quality: String, val url: String, val title: String?, val hint: String?)

  /** Fenêtre « passer » : [kind] vaut intro, recap ou outro. */
  data class Segment(val kind: String, val startMs: Long, val endMs: Long)

  /** Sous-titre externe (fichier téléchargé par Dart). */
  data class ExternalSubtitle(val path: String, val language: String, val fileId: Int?)

  /**
   * Filled only when the store held a list and the intent says hasEpisodes; otherwise the episode
   * button, menu and list-based up-next stay off.
   */
  private var episodes: List<Episode> = emptyList()
  private var episodeIndex = 0
  /** Un autre épisode que celui lancé par Dart a été choisi ici. */
  private var episodeSwitched = false
  private var variants: List<Variant> = emptyList()
  /**
   * Each entry comes from a pair of start and end extras; they are cleared when another episode is
   * picked.
   */
  private var segments: List<Segment> = emptyList()
  private var cast: List<Bundle> = emptyList()
  private var playingUrl = ""
  /**
   * The downloaded or cached subtitle file currently attached; load() adds it to every media item
   * it builds.
   */
  private var extSub: ExternalSubtitle? = null
  /**
   * Per-file offset restored by attachExternalSubtitle and changed by the sync menu; load() turns
   * it into the file path it passes to the player.
   */
  private var extSubOffsetMs = 0L
  /**
   * Set when the user turns subtitles off and cleared when any subtitle track is picked; reported
   * to Dart on close.
   */
  private var textDisabledByUser = false
  /**
   * Ensures a healthy report is sent once per successful start; an error resets it so the next
   * ready state reports again.
   */
  private var playbackHealthOkSent = false
  private var defaultSleepArmed = false
  /**
   * Wall-clock time when the sleep timer fires, or 0 when no timer is running.
   */
  private var sleepTimerEndAt = 0L
  private var sleepChoiceMinutes = 0
  /**
   * Set when the sleep timer pauses playback so onResume does not start playing again; cleared
   * when playback is asked to start.
   */
  private var sleepTriggered = false
  /** Secondes restantes du compte à rebours « épisode suivant » ; -1 hors panneau. */
  private var upNextSecondsLeft = -1
  /**
   * Once cancelled, the countdown never reappears and a natural end closes the player instead of
   * going to the next episode.
   */
  private var upNextCancelled = false
  /**
   * Counts only ticks during playback, so progress goes to Dart every fifth second of actual
   * playing.
   */
  private var tickCount = 0
  /**
   * Last position and duration seen while the duration was known; used when the player is gone or
   * cannot answer.
   */
  private var lastPositionMs = 0L
  private var lastDurationMs = 0L
  /**
   * Guards notifyClosedOnce, since both finishWithResult and onDestroy call it.
   */
  private var closeNotified = false

  private val sleepTriggerRunnable = Runnable { triggerSleep() }
  /**
   * Re-posts itself every second until onDestroy removes it; started at the end of onCreate.
   */
  private val tick = object : Runnable {
    override fun run() {
      onTick()
      handler.postDelayed(this, 1_000L)
    }
  }

  companion object {
    /** Id de la piste texte ajoutée depuis un fichier externe. */
    const val EXT_SUB_ID = "privavia_ext_sub"
    private const val PROGRESS_EVERY_TICKS = 5
    private const val UP_NEXT_COUNTDOWN_S = 10
    /** Sans fenêtre de générique, le panneau suivant paraît 20 s avant la fin. */
    private const val UP_NEXT_LEAD_MS = 20_000L

    // Contrôles personnalisés (VodClickListener 6, 11, 10, 12, 8).
    @JvmStatic fun onBackClick(view: View, activity: Media3VodPlayerActivity) = activity.finishWithResult()
    @JvmStatic fun onTracksClick(view: View, activity: Media3VodPlayerActivity) = activity.showTracksMenu(0)
    @JvmStatic fun onEpisodesClick(view: View, activity: Media3VodPlayerActivity) = activity.showEpisodesMenu()
    @JvmStatic fun onXrayClick(view: View, activity: Media3VodPlayerActivity) = activity.toggleXray()
    @JvmStatic fun onSleepClick(view: View, activity: Media3VodPlayerActivity) = activity.showSleepMenu()
    @JvmStatic fun onQualityClick(view: View, activity: Media3VodPlayerActivity) = activity.showQualityMenu()

    /** Bouton « passer » : saute à la fin de la fenêtre en cours. */
    @JvmStatic fun onSkipClick(view: View, activity: Media3VodPlayerActivity) {
      // With no player the click does nothing, not even hiding the button.
      val exo = activity.player ?: return
      // If the position is not inside any window, no seek happens but the button is still hidden.
      activity.segmentAt(exo.currentPosition)?.let { exo.seekTo(it.endMs) }
      view.visibility = View.GONE
      // Focus goes back to the player view so the remote's next key still reaches the controls.
      activity.playerView.requestFocus()
    }

    /** Compte à rebours : l'annule, le panneau disparaît. */
    @JvmStatic fun onUpNextCancelClick(view: View, activity: Media3VodPlayerActivity) {
      activity.upNextCancelled = true
      activity.hideUpNext()
    }

    /** Panneau suivant : l'épisode suivant tout de suite. */
    @JvmStatic fun onUpNextClick(view: View, activity: Media3VodPlayerActivity) = activity.playUpNext()

    /** Contrôles du lecteur : lecture/pause, retour et avance, puis mise à jour des calques. */
    @JvmStatic fun onControlClick(view: View, activity: Media3VodPlayerActivity) {
      val exo = activity.player ?: return
      when (view.id) {
        R.id.exo_rew_with_amount -> exo.seekBack()
        R.id.exo_ffwd_with_amount -> exo.seekForward()
        else -> Util.handlePlayPauseButtonAction(exo)
      }
      // Refreshing at once keeps the skip button and countdown in step with the jump instead of
      // waiting for the next tick.
      activity.onTick()
    }

    /** Bandeau d'infos : déplie ou replie le synopsis. */
    @JvmStatic fun onOverlayClick(view: View, activity: Media3VodPlayerActivity) {
      val synopsis = activity.findViewById<TextView>(R.id.vod_synopsis)
      // Toggles between two and twelve lines; any other value is reset to two.
      synopsis.maxLines = if (synopsis.maxLines == 2) 12 else 2
    }

    // Calque d'erreur.
    @JvmStatic fun onErrorRetryClick(view: View, activity: Media3VodPlayerActivity) = activity.retry()
    @JvmStatic fun onErrorCloseClick(view: View, activity: Media3VodPlayerActivity) = activity.finishWithResult()
    @JvmStatic fun onErrorQualityClick(view: View, activity: Media3VodPlayerActivity) = activity.showQualityMenu()
    @JvmStatic fun onErrorNextClick(view: View, activity: Media3VodPlayerActivity) = activity.playUpNext()
    @JvmStatic fun onErrorRestartClick(view: View, activity: Media3VodPlayerActivity) = activity.load(activity.playingUrl, 0L)
    @JvmStatic fun onErrorEpisodesClick(view: View, activity: Media3VodPlayerActivity) = activity.showEpisodesMenu()

    /** Piste audio choisie dans le menu. */
    @JvmStatic fun selectAudioTrack(player: ExoPlayer, group: Tracks.Group, index: Int): Any {
      // The override pins this one track of the group, replacing any earlier override for the same
      // track type.
      player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
        .build()
      return Unit
    }

    /** Piste de sous-titres choisie (intégrée ou externe). */
    @JvmStatic fun selectTextTrack(
      activity: Media3VodPlayerActivity, format: Format, player: ExoPlayer, group: Tracks.Group, index: Int,
    ): Any {
      // Picking a track cancels an earlier off choice, so the close report no longer says
      // subtitles were disabled.
      activity.textDisabledByUser = false
      // The text type is re-enabled in the same build, since an off choice disables the whole type
      // and the override alone would not show anything.
      player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        .setPreferredTextLanguage(format.language)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
        .build()
      return Unit
    }

    /** Réponse de Dart aux sous-titres en cache : { langue: { path, fileId } }. */
    @JvmStatic fun onCachedSubtitles(activity: Media3VodPlayerActivity, language: String, cached: Map<*, *>?): Any {
      // Entries that are missing or have no string path are ignored, so nothing changes when the
      // cached file is not for this language.
      val entry = cached?.get(language) as? Map<*, *> ?: return Unit
      val path = entry["path"] as? String ?: return Unit
      // The reply is asynchronous; an activity already closing gets no new subtitle.
      if (!activity.isFinishing) activity.attachExternalSubtitle(ExternalSubtitle(path, language, (entry["fileId"] as? Number)?.toInt()))
      return Unit
    }

    /** Carte X-Ray : demande à Dart les titres de l'acteur et les liste. */
    @JvmStatic fun onCastCardClick(activity: Media3VodPlayerActivity, index: Int, view: View) {
      val person = activity.cast.getOrNull(index) ?: return
      val personId = person.getInt("personId", -1)
      // A card without a person id, read as -1, does nothing on click.
      if (personId < 0) return
      Media3ResultChannel.requestActorTitles(personId) { titles ->
        if (!activity.isFinishing) activity.showActorTitles(personId, person, titles)
      }
    }

    /** Panneau X-Ray ouvert : focus sur la première carte. */
    @JvmStatic fun focusXrayPanel(panel: View, activity: Media3VodPlayerActivity) {
      val first = activity.findViewById<LinearLayout>(R.id.vod_xray_cast).getChildAt(0)
      // Falls back to the panel itself when the row has no card yet or the first card will not
      // take focus.
      if (first?.requestFocus() != true) panel.requestFocus()
    }

    /** Remplit la rangée des cartes de la distribution. */
    @JvmStatic fun fillXrayCastRow(row: LinearLayout, activity: Media3VodPlayerActivity) {
      // Emptied first, so running the fill again does not add a second set of cards.
      row.removeAllViews()
      val inflater = LayoutInflater.from(activity)
      activity.cast.forEachIndexed { i, person ->
        val card = inflater.inflate(R.layout.item_vod_xray_cast, row, false)
        card.findViewById<TextView>(R.id.vod_cast_name).text = person.getString("name")
        card.findViewById<TextView>(R.id.vod_cast_character).text = person.getString("character").orEmpty()
        person.getString("photoUrl")?.let {
          Glide.with(activity.applicationContext).load(it).into(card.findViewById<ImageView>(R.id.vod_cast_photo))
        }
        card.setOnClickListener(PlayerClickListener(i, activity))
        row.addView(card)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_media3_vod_player)
    playerView = findViewById(R.id.vod_player_view)
    val streamUrl = intent.getStringExtra("streamUrl")
    // The store is emptied on every launch, so a list left by an earlier launch never shows up.
    val stored = Media3EpisodeStore.take()
    // Finishing here leaves player null, so onDestroy skips the close report and nothing is sent
    // to Dart.
    if (streamUrl.isNullOrEmpty()) {
      finish()
      return
    }
    if (stored != null && intent.getBooleanExtra("hasEpisodes", false)) {
      episodes = stored.first.map {
        Episode(
          it.getInt("season"), it.getInt("episodeNum"), it.getString("title").orEmpty(), it.getString("url").orEmpty(),
          it.getString("plot"), it.getString("thumbUrl"), it.getLong("positionMs"), it.getLong("durationMs"),
        )
      }
      // The stored index is clamped into the list; for example 7 with five episodes becomes 4.
      episodeIndex = stored.second.coerceIn(0, episodes.size - 1)
    }
    // A variant with no hint of its own takes sharedHint.
    variants = intent.getParcelableArrayListExtra<Bundle>("variants").orEmpty().map {
      Variant(it.getInt("streamId"), it.getString("quality").orEmpty(), it.getString("url").orEmpty(),
        it.getString("title"), it.getString("hint") ?: it.getString("sharedHint"))
    }
    val initialVariant = intent.getIntExtra("initialVariantStreamId", -1)
    // Example: an initialVariantStreamId of -1, or one not in the list, falls back to streamUrl.
    playingUrl = variants.firstOrNull { it.streamId == initialVariant }?.url ?: streamUrl
    // A window exists only when its start extra is present; a missing end defaults to 0, so such a
    // window never contains any position.
    segments = listOf("intro", "recap", "outro").filter { intent.hasExtra("${it}StartMs") }.map {
      Segment(it, intent.getLongExtra("${it}StartMs", 0L), intent.getLongExtra("${it}EndMs", 0L))
    }
    cast = intent.getParcelableArrayListExtra<Bundle>("xrayCast").orEmpty()

    // These steps run after the lists are filled because the chrome shows or hides buttons from
    // episodes, cast and variants, and load() needs the player buildPlayer creates.
    bindInfo(intent.getStringExtra("subtitle"))
    setupCustomChrome()
    setupXrayPanel()
    setupErrorOverlay()
    buildPlayer()
    load(playingUrl, intent.getLongExtra("initialPositionMs", 0L))
    playerView.requestFocus()

    // Sous-titre déjà téléchargé pour la langue automatique.
    val autoLang = intent.getStringExtra("autoSubtitleLang")
    // Asked only when online subtitles are enabled and Dart named an automatic language; the reply
    // is handled asynchronously.
    if (intent.getBooleanExtra("onlineSubtitlesEnabled", false) && autoLang != null) {
      val answer = ResultHandler(1, this, autoLang)
      Media3ResultChannel.requestCachedSubtitles { answer.invoke(it) }
    }
    // First tick runs right away, then the tick re-posts itself every second.
    handler.post(tick)
  }

  private fun buildPlayer() {
    // Header values that are not strings become empty strings rather than being dropped.
    val headers = intent.getBundleExtra("headers")?.let { b -> b.keySet().associateWith { b.getString(it).orEmpty() } }
    val tuningBundle = intent.getBundleExtra("tuningProfile")
    val tuning = TuningProfile.fromMap(
      tuningBundle?.keySet()?.associateWith { tuningBundle.getInt(it) }.orEmpty(),
    )
    // The profile is in seconds; for example 15 gives 15 000 ms, passed for both timeout arguments
    // of the HTTP factory.
    val timeoutMs = tuning.networkTimeoutSec * 1_000
    val http = Media3HttpDataSourceFactory(intent.getStringExtra("userAgent"), timeoutMs, timeoutMs, headers.orEmpty())
    // DefaultDataSource keeps file:// readable for downloaded subtitles; http(s) goes through [http].
    val exo = ExoPlayer.Builder(this)
      .setLoadControl(Media3TuningMapper.loadControl(tuning))
      .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(this, http)))
      .build()

    // Langues préférées demandées par Dart.
    val wantAudio = intent.getStringExtra("preferredAudioLang")
    val wantSubtitle = intent.getStringExtra("preferredTextLang")
    var params = exo.trackSelectionParameters.buildUpon()
    if (wantAudio != null) params = params.setPreferredAudioLanguage(wantAudio)
    // A preferred subtitle language also re-enables text, so subtitles in that language can be
    // selected from the start.
    if (wantSubtitle != null) params = params.setPreferredTextLanguage(wantSubtitle).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
    exo.trackSelectionParameters = params.build()

    val listener = object : Player.Listener {
      override fun onPlayerError(error: PlaybackException) {
        playbackHealthOkSent = false
        // Errors are reported with the player's error code name and the non-live flag.
        Media3ResultChannel.reportPlaybackHealth(false, error.errorCodeName, isLive = false)
        findViewById<View>(R.id.vod_buffering).visibility = View.GONE
        // Overlay buttons depend on the current variants and episodes, so they are rebuilt for
        // every error.
        bindErrorOverlay(error)
      }

      override fun onPlaybackStateChanged(state: Int) {
        // The spinner shows only while buffering and is hidden for every other state.
        findViewById<View>(R.id.vod_buffering).visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        if (state == Player.STATE_READY) {
          // The backdrop image covers the video until the first ready state and is then removed
          // for good.
          findViewById<View>(R.id.vod_backdrop).visibility = View.GONE
          if (!playbackHealthOkSent) {
            playbackHealthOkSent = true
            Media3ResultChannel.reportPlaybackHealth(true, null, isLive = false)
          }
          // Veille par défaut armée à la première lecture prête.
          if (!defaultSleepArmed) {
            defaultSleepArmed = true
            // Zero or a missing extra leaves no timer; the arming flag stays set either way, so
            // later ready states do not retry.
            val minutes = intent.getIntExtra("defaultSleepMinutes", 0)
            if (minutes > 0) startSleepTimer(minutes)
          }
        } else if (state == Player.STATE_ENDED) {
          // Fin : épisode suivant s'il y en a un et que son compte à rebours n'a pas été annulé.
          if (upNextInfo() != null && !upNextCancelled) playUpNext() else finishWithResult()
        }
      }

      override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Only a start request clears the flag; a pause leaves it as it is.
        if (playWhenReady) sleepTriggered = false
      }
    }
    exo.addListener(listener)
    playerListener = listener
    player = exo
    playerView.player = exo
    // The controller hides after 5 s without input.
    playerView.controllerShowTimeoutMs = 5_000
    // Le bandeau d'infos et la rangée de contrôles suivent le contrôleur.
    playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
      findViewById<View>(R.id.vod_info).visibility = visibility
      findViewById<View>(R.id.vod_chrome).visibility = visibility
    })
    for (id in intArrayOf(R.id.exo_play_pause, R.id.exo_rew_with_amount, R.id.exo_ffwd_with_amount)) {
      // These three controller buttons have their click listener replaced by the activity's own.
      playerView.findViewById<View>(id)?.setOnClickListener(VodClickListener(4, this))
    }
  }

  /** Charge [url] à [positionMs] avec le sous-titre externe éventuel (décalé par la synchro). */
  private fun load(url: String, positionMs: Long, play: Boolean = true) {
    // Does nothing before buildPlayer has created the player or after onDestroy has cleared it.
    val exo = player ?: return
    // Updated before preparing, so the quality pill, quality menu and restart button all see the
    // new URL.
    playingUrl = url
    findViewById<View>(R.id.vod_error).visibility = View.GONE
    val subtitles = extSub?.let { sub ->
      val path = SubtitleShift.fileFor(this, sub.path, sub.fileId, extSubOffsetMs)
      // Format chosen from the file extension, ignoring case: "vtt" is WebVTT, "ass" or "ssa" is
      // SSA, and anything else, "srt" included, is read as SubRip.
      val mime = when (path.substringAfterLast('.').lowercase(Locale.ROOT)) {
        "vtt" -> MimeTypes.TEXT_VTT
        "ass", "ssa" -> MimeTypes.TEXT_SSA
        else -> MimeTypes.APPLICATION_SUBRIP
      }
      listOf(
        MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(File(path)))
          .setId(EXT_SUB_ID).setMimeType(mime).setLanguage(sub.language)
          .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build(),
      )
    }.orEmpty()
    // Setting the item replaces the current one and starts at positionMs; an external subtitle is
    // part of the item, so adding or shifting it always needs a new load.
    exo.setMediaItem(MediaItem.Builder().setUri(url).setSubtitleConfigurations(subtitles).build(), positionMs)
    exo.prepare()
    // Menu callers pass the current playWhenReady, so a paused video stays paused after a reload.
    exo.playWhenReady = play
  }

  /** Titre, sous-titre, année · durée · note, synopsis, affiche et fond. */
  private fun bindInfo(subtitle: String?) {
    findViewById<TextView>(R.id.vod_title).text = intent.getStringExtra("title")
    findViewById<TextView>(R.id.vod_subtitle).apply {
      text = subtitle
      visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
    }
    // Formatted with the default locale, so 7.0 may show as "★ 7,0" on a device using a decimal
    // comma.
    val rating = if (intent.hasExtra("rating")) "★ %.1f".format(intent.getDoubleExtra("rating", 0.0)) else null
    findViewById<TextView>(R.id.vod_meta).text =
      listOfNotNull(intent.getStringExtra("year"), intent.getStringExtra("duration"), rating).joinToString(" · ")
    findViewById<TextView>(R.id.vod_synopsis).text = intent.getStringExtra("synopsis")
    val glide = Glide.with(applicationContext)
    intent.getStringExtra("posterUrl")?.let { glide.load(it).into(findViewById<ImageView>(R.id.vod_poster)) }
    intent.getStringExtra("backdropUrl")?.let { glide.load(it).into(findViewById<ImageView>(R.id.vod_backdrop)) }
  }

  private fun setupCustomChrome() {
    // Shared helper: label from Media3Labels with the given fallback, visibility, and a click
    // listener of the given kind.
    fun button(id: Int, kind: Int, key: String, fallback: String, shown: Boolean = true) {
      findViewById<TextView>(id).apply {
        text = Media3Labels.get(key, fallback)
        visibility = if (shown) View.VISIBLE else View.GONE
        setOnClickListener(VodClickListener(kind, this@Media3VodPlayerActivity))
      }
    }
    button(R.id.vod_btn_back, 6, "back", "Retour")
    button(R.id.vod_btn_tracks, 11, "audioAndSubtitles", "Audio et sous-titres")
    // Shown only with at least two episodes, matching the early return in showEpisodesMenu.
    button(R.id.vod_btn_episodes, 10, "episodes", "Épisodes", episodes.size > 1)
    val hasXray = cast.isNotEmpty() || intent.hasExtra("xrayTrivia") || intent.hasExtra("xrayFacts")
    button(R.id.vod_btn_xray, 12, "xray", "X-Ray", hasXray)
    button(R.id.vod_btn_sleep, 8, "sleep", "Veille")
    setupQualityPill()
    findViewById<View>(R.id.vod_info).setOnClickListener(VodClickListener(-1, this))
    findViewById<View>(R.id.vod_skip).setOnClickListener(VodClickListener(3, this))
    findViewById<View>(R.id.vod_up_next).setOnClickListener(VodClickListener(2, this))
    findViewById<View>(R.id.vod_up_next_countdown).setOnClickListener(VodClickListener(1, this))
  }

  private fun setupQualityPill() {
    findViewById<TextView>(R.id.vod_quality).apply {
      visibility = if (variants.size > 1) View.VISIBLE else View.GONE
      // Shows the quality of the variant whose URL is playing; a blank quality or no match shows
      // the Auto label.
      text = variants.firstOrNull { it.url == playingUrl }?.quality?.ifBlank { null } ?: Media3Labels.get("qualityAuto", "Auto")
      setOnClickListener(VodClickListener(0, this@Media3VodPlayerActivity))
    }
  }

  /** Faits et anecdotes X-Ray ; les cartes de la distribution sont posées au passage suivant. */
  private fun setupXrayPanel() {
    // Each fact becomes "TYPE · text (year)", with an indented detail line when a detail is given.
    val facts = intent.getParcelableArrayListExtra<Bundle>("xrayFacts").orEmpty().joinToString("\n") { f ->
      val year = if (f.containsKey("year")) " (${f.getInt("year")})" else ""
      "${f.getString("type").orEmpty().uppercase(Locale.ROOT)} · ${f.getString("text")}$year" +
        (f.getString("detail")?.let { "\n   $it" } ?: "")
    }
    val trivia = intent.getStringArrayListExtra("xrayTrivia").orEmpty().joinToString("\n") { "• $it" }
    // Empty sections are dropped; facts and trivia are separated by a blank line.
    findViewById<TextView>(R.id.vod_xray_facts).text = listOf(facts, trivia).filter { it.isNotEmpty() }.joinToString("\n\n")
    val row = findViewById<LinearLayout>(R.id.vod_xray_cast)
    row.post(UiActionRunnable(row, this, 5))
  }

  private fun toggleXray() {
    val panel = findViewById<View>(R.id.vod_xray)
    if (panel.visibility == View.VISIBLE) {
      panel.visibility = View.GONE
      return
    }
    // The controller is hidden first so it does not cover the opened panel.
    playerView.hideController()
    panel.visibility = View.VISIBLE
    panel.post(UiActionRunnable(panel, this, 4))
  }

  /** Titres d'un acteur : sa filmographie complète, puis chaque titre. */
  private fun showActorTitles(personId: Int, person: Bundle, titles: List<*>) {
    val name = person.getString("name").orEmpty()
    val items = ArrayList<TvSideMenu.Item>()
    // The filmography entry and every title entry report the choice to Dart and then close the
    // player.
    items += TvSideMenu.Item(Media3Labels.get("filmography", "Filmographie"), isAction = true, onPick = {
      Media3ResultChannel.notifyXrayOpenFilmography(personId, name, person.getString("photoUrl"))
      finishWithResult()
    })
    titles.forEachIndexed { i, raw ->
      val m = raw as? Map<*, *>
      items += TvSideMenu.Item(
        label = (m?.get("title") ?: raw).toString(),
        hint = m?.get("year")?.toString(),
        thumbUrl = m?.get("posterUrl") as? String,
        onPick = {
          Media3ResultChannel.notifyXrayOpenTitle(personId, i)
          finishWithResult()
        },
      )
    }
    // Closing the menu puts focus back on the X-Ray panel if it is still open.
    TvSideMenu.show(this, Media3Labels.get("xray", "X-Ray"), name, items, onDismiss = { setupXrayPanelFocus() })
  }

  private fun setupXrayPanelFocus() {
    val panel = findViewById<View>(R.id.vod_xray)
    // Does nothing when the panel was closed meanwhile.
    if (panel.visibility == View.VISIBLE) panel.post(UiActionRunnable(panel, this, 4))
  }

  private fun setupErrorOverlay() {
    findViewById<TextView>(R.id.vod_error_retry).apply {
      text = Media3Labels.get("retry", "Réessayer")
      setOnClickListener(VodClickListener(7, this@Media3VodPlayerActivity))
    }
  }

  /** Calque d'erreur : message et boutons utiles pour ce contenu. */
  private fun bindErrorOverlay(error: PlaybackException) {
    findViewById<TextView>(R.id.vod_error_message).text =
      "${Media3Labels.get("playbackError", "Lecture impossible")}\n${error.errorCodeName}"
    fun button(id: Int, kind: Int, key: String, fallback: String, shown: Boolean) {
      findViewById<TextView>(id).apply {
        text = Media3Labels.get(key, fallback)
        visibility = if (shown) View.VISIBLE else View.GONE
        setOnClickListener(VodClickListener(kind, this@Media3VodPlayerActivity))
      }
    }
    button(R.id.vod_error_close, 5, "close", "Fermer", true)
    button(R.id.vod_error_quality, 9, "quality", "Qualité", variants.size > 1)
    button(R.id.vod_error_next, 13, "nextEpisode", "Épisode suivant", upNextInfo() != null)
    button(R.id.vod_error_restart, 14, "restart", "Reprendre du début", true)
    button(R.id.vod_error_episodes, 15, "episodes", "Épisodes", episodes.size > 1)
    // The countdown panel is hidden so it cannot hide the overlay or take focus; onTick also keeps
    // it hidden while an error is present.
    hideUpNext()
    findViewById<View>(R.id.vod_error).visibility = View.VISIBLE
    // Posted: the PlayerView's own listener, which comes after this one, shows the controller.
    playerView.post {
      playerView.hideController()
      findViewById<View>(R.id.vod_error_retry).requestFocus()
    }
  }

  /** Réessai : URL fraîche demandée à Dart si permis, reprise à la dernière position. */
  private fun retry() {
    // The live position is preferred; lastPositionMs covers the case where the player is gone.
    val position = player?.currentPosition ?: lastPositionMs
    findViewById<View>(R.id.vod_error).visibility = View.GONE
    if (intent.getBooleanExtra("refreshUrlOnRetry", false)) {
      // Without a fresh URL from Dart, or with a null answer, the current URL is loaded again at
      // the same position.
      Media3ResultChannel.requestFreshVodUrl { url ->
        if (!isFinishing) load(url ?: playingUrl, position)
      }
    } else {
      load(playingUrl, position)
    }
  }

  /** Fenêtre « passer » contenant [positionMs]. */
  private fun segmentAt(positionMs: Long): Segment? =
    segments.firstOrNull { positionMs >= it.startMs && positionMs < it.endMs }

  /** Libellé, titre et vignette de l'épisode suivant ; null sans suite. */
  private fun upNextInfo(): Triple<String?, String, String?>? {
    // Dart's own next-episode details describe the launched episode only; after switching here,
    // the next entry of the list is used.
    if (!episodeSwitched) {
      intent.getStringExtra("nextEpisodeTitle")?.let {
        return Triple(intent.getStringExtra("nextEpisodeLabel"), it, intent.getStringExtra("nextEpisodeThumbUrl"))
      }
    }
    val next = episodes.getOrNull(episodeIndex + 1)?.takeIf { episodes.isNotEmpty() } ?: return null
    // Example: season 1, episode 3 gives the label "S1 E3".
    return Triple("S${next.season} E${next.number}", next.title, next.thumbUrl)
  }

  private fun playUpNext() {
    // Nothing is played here: Dart is told and the activity closes, leaving the next episode to
    // Dart.
    Media3ResultChannel.notifyNextEpisodeRequested()
    finishWithResult()
  }

  private fun hideUpNext() {
    // -1 means the panel is hidden, so the next tick past the trigger starts a fresh 10-second
    // countdown.
    upNextSecondsLeft = -1
    findViewById<View>(R.id.vod_up_next).visibility = View.GONE
  }

  /** Tic d'une seconde : progression vers Dart, bouton « passer », panneau suivant. */
  private fun onTick() {
    val exo = player ?: return
    val position = exo.currentPosition
    val duration = exo.duration
    // While the duration is unknown the player gives a negative value, and the last known pair is
    // kept.
    if (duration > 0) {
      lastPositionMs = position
      lastDurationMs = duration
    }
    // The counter grows only while playing, since the right side is skipped otherwise; progress
    // goes out on every fifth such tick.
    if (exo.isPlaying && ++tickCount % PROGRESS_EVERY_TICKS == 0) {
      Media3ResultChannel.pushProgress(position, duration.coerceAtLeast(0L))
    }
    val skip = findViewById<TextView>(R.id.vod_skip)
    // During an error the skip button is hidden even inside a window.
    val segment = segmentAt(position)?.takeIf { exo.playerError == null }
    if (segment == null) {
      skip.visibility = View.GONE
    } else {
      skip.text = when (segment.kind) {
        "intro" -> Media3Labels.get("skipIntro", "Passer l'intro")
        "recap" -> Media3Labels.get("skipRecap", "Passer le récap")
        else -> Media3Labels.get("skipOutro", "Passer le générique")
      }
      // Focus is taken only when the button first appears, and not while a side menu is open or
      // the controller is fully shown.
      if (skip.visibility != View.VISIBLE) {
        skip.visibility = View.VISIBLE
        if (!TvSideMenu.isOpen() && !playerView.isControllerFullyVisible) skip.requestFocus()
      }
    }
    val next = upNextInfo()
    val outroStart = segments.firstOrNull { it.kind == "outro" }?.startMs
    // Example: with no outro window and 100 s of duration, max(80 000, 90 000) puts the trigger at
    // 90 s; for 45 minutes it is 20 s before the end.
    val trigger = outroStart ?: maxOf(duration - UP_NEXT_LEAD_MS, duration * 9 / 10)
    // Any of these cases hides a panel that is showing; after an error or a cancel it stays
    // hidden.
    if (next == null || duration <= 0 || upNextCancelled || position < trigger || exo.playerError != null) {
      if (upNextSecondsLeft >= 0) hideUpNext()
      return
    }
    // First tick past the trigger: the panel is filled and shown with 10 s on the clock.
    if (upNextSecondsLeft < 0) {
      upNextSecondsLeft = UP_NEXT_COUNTDOWN_S
      findViewById<TextView>(R.id.vod_up_next_label).text = next.first ?: Media3Labels.get("nextEpisode", "Épisode suivant")
      findViewById<TextView>(R.id.vod_up_next_title).text = next.second
      next.third?.let { Glide.with(applicationContext).load(it).into(findViewById<ImageView>(R.id.vod_up_next_thumb)) }
      findViewById<View>(R.id.vod_up_next).visibility = View.VISIBLE
      if (!TvSideMenu.isOpen()) findViewById<View>(R.id.vod_up_next).requestFocus()
    } else if (exo.isPlaying && --upNextSecondsLeft <= 0) {
      playUpNext()
      return
    }
    findViewById<TextView>(R.id.vod_up_next_countdown).text =
      Media3Labels.format("upNextIn", "Dans {s} s · Annuler", Pair("s", upNextSecondsLeft))
  }

  /** Rend le focus au bouton [id] en réaffichant le contrôleur. */
  private fun returnFocusTo(id: Int): () -> Unit = {
    playerView.showController()
    playerView.post { findViewById<View>(id)?.requestFocus() }
  }

  /** Menu à onglets [Audio | Sous-titres] lu depuis `currentTracks`. */
  private fun showTracksMenu(initialTab: Int) {
    val exo = player ?: return
    val groups = exo.currentTracks.groups
    val none = TvSideMenu.Item(Media3Labels.get("noAlternateTrack", "Aucune piste alternative"))
    val audioItems = ArrayList<TvSideMenu.Item>()
    val textItems = ArrayList<TvSideMenu.Item>()
    val textGroups = groups.filter { it.type == C.TRACK_TYPE_TEXT }
    // The off row is marked when no text group is selected, which also covers videos with no
    // subtitles.
    textItems += TvSideMenu.Item(
      Media3Labels.get("subtitlesOff", "Désactivés"),
      selected = textGroups.none { it.isSelected },
      onPick = {
        textDisabledByUser = true
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
          .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
      },
    )
    for (group in groups) {
      for (i in 0 until group.length) {
        // Tracks the device cannot play are left out of both tabs.
        if (!group.isTrackSupported(i)) continue
        val format = group.getTrackFormat(i)
        if (group.type == C.TRACK_TYPE_AUDIO) {
          val label = TrackLabels.audio(format, i, Media3Labels.get("audio", "Audio"))
          val pick = TrackSupplier(exo, group, i, 2)
          audioItems += TvSideMenu.Item(label.title, group.isTrackSelected(i), onPick = { pick.invoke() }, hint = label.detail)
        } else if (group.type == C.TRACK_TYPE_TEXT) {
          // The external file's track is labelled as coming from online.
          val online = if (isExternal(format)) Media3Labels.get("subtitlesOnline", "En ligne") else null
          val label = TrackLabels.text(format, i, Media3Labels.get("subtitles", "Sous-titres"), online)
          val pick = PlayerTaskSupplier(this, format, exo, group, i, 1)
          textItems += TvSideMenu.Item(label.title, group.isTrackSelected(i), onPick = { pick.invoke() }, hint = label.detail)
        }
      }
    }
    // Sync is offered only while an external file is attached, since only its offset can be
    // shifted.
    if (extSub != null) {
      textItems += TvSideMenu.Item(
        Media3Labels.get("subtitleSync", "Synchronisation"), isAction = true,
        hint = SubtitleShift.label(extSubOffsetMs, decimalSeparator()), onPick = { showSyncMenu() },
      )
    }
    if (intent.getBooleanExtra("onlineSubtitlesEnabled", false)) {
      textItems += TvSideMenu.Item(
        Media3Labels.get("subtitleSearch", "Rechercher en ligne"), isAction = true, onPick = { searchOnlineSubtitles() },
      )
    }
    // A placeholder row keeps the audio tab from being empty.
    if (audioItems.isEmpty()) audioItems += none
    playerView.hideController()
    TvSideMenu.showTabs(
      this,
      Media3Labels.get("audioAndSubtitles", "Audio et sous-titres"),
      listOf(
        TvSideMenu.Tab(Media3Labels.get("audio", "Audio"), audioItems),
        TvSideMenu.Tab(Media3Labels.get("subtitles", "Sous-titres"), textItems),
      ),
      initialTabIndex = initialTab,
      onDismiss = returnFocusTo(R.id.vod_btn_tracks),
      title = intent.getStringExtra("title"),
      mark = TvSideMenu.Mark.RADIO,
    )
  }

  /**
   * Matched as a suffix rather than by equality, so an id with a prefix added still counts as the
   * external track.
   */
  private fun isExternal(format: Format) = format.id?.endsWith(EXT_SUB_ID) == true

  private fun decimalSeparator() = DecimalFormatSymbols.getInstance().decimalSeparator.toString()

  /** Décalage du sous-titre externe ; mémorisé par piste. */
  private fun showSyncMenu() {
    val sub = extSub ?: return
    // Picking an offset saves it for this file id and reloads at the current position, since
    // load() asks SubtitleShift for the path matching the new offset.
    val items = SubtitleShift.OFFSETS_MS.map { ms ->
      TvSideMenu.Item(SubtitleShift.label(ms, decimalSeparator()), ms == extSubOffsetMs, onPick = {
        SubtitleShift.saveOffset(this, sub.fileId, ms)
        extSubOffsetMs = ms
        player?.let { load(playingUrl, it.currentPosition, it.playWhenReady) }
      })
    }
    // Back from this menu reopens the tracks menu on its subtitles tab, index 1.
    TvSideMenu.show(
      this, Media3Labels.get("subtitleSync", "Synchronisation"), sub.language, items,
      onDismiss = returnFocusTo(R.id.vod_btn_tracks), mark = TvSideMenu.Mark.RADIO, onBack = { showTracksMenu(1) },
    )
  }

  /** Recherche en ligne dans les langues voulues, puis téléchargement du fichier choisi. */
  private fun searchOnlineSubtitles() {
    // Candidate languages in order: automatic, preferred, device; nulls are dropped and duplicates
    // removed, so "fr", "fr", "en" becomes "fr", "en".
    val languages = listOfNotNull(
      intent.getStringExtra("autoSubtitleLang"), intent.getStringExtra("preferredTextLang"), Locale.getDefault().language,
    ).distinct()
    Media3ResultChannel.requestSubtitleSearch(languages) { answer ->
      if (isFinishing) return@requestSubtitleSearch
      // Results without a numeric fileId or a string fileName are skipped; a missing language
      // becomes an empty hint.
      val items = (answer?.get("results") as? List<*>).orEmpty().mapNotNull { raw ->
        val m = raw as? Map<*, *> ?: return@mapNotNull null
        val fileId = (m["fileId"] as? Number)?.toInt() ?: return@mapNotNull null
        val fileName = m["fileName"] as? String ?: return@mapNotNull null
        val language = m["language"] as? String ?: ""
        TvSideMenu.Item(fileName, hint = language.uppercase(Locale.ROOT), onPick = { downloadSubtitle(fileId, fileName, language) })
      }.ifEmpty { listOf(TvSideMenu.Item(Media3Labels.get("noSubtitleFound", "Aucun sous-titre trouvé"))) }
      TvSideMenu.show(
        this, Media3Labels.get("subtitleSearch", "Rechercher en ligne"), languages.joinToString(", "), items,
        onDismiss = returnFocusTo(R.id.vod_btn_tracks), onBack = { showTracksMenu(1) },
      )
    }
  }

  private fun downloadSubtitle(fileId: Int, fileName: String, language: String) {
    Media3ResultChannel.requestSubtitleDownload(fileId, fileName, language) { answer ->
      val path = answer?.get("path") as? String
      // The path is read first, but nothing happens once the activity is closing.
      if (isFinishing) return@requestSubtitleDownload
      if (path == null) {
        Toast.makeText(this, Media3Labels.get("subtitleUnavailable", "Sous-titre indisponible"), Toast.LENGTH_SHORT).show()
      } else {
        attachExternalSubtitle(ExternalSubtitle(path, language, fileId))
      }
    }
  }

  /** Ajoute le fichier comme piste texte (avec son décalage mémorisé) et la sélectionne. */
  private fun attachExternalSubtitle(sub: ExternalSubtitle) {
    val exo = player ?: return
    extSub = sub
    // The offset saved for this file id is restored before the reload, so the synced timing comes
    // back with it.
    extSubOffsetMs = SubtitleShift.savedOffset(this, sub.fileId)
    textDisabledByUser = false
    // Text overrides are cleared so an earlier embedded pick does not win over the new track, and
    // the preferred language is set to the file's.
    exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
      .clearOverridesOfType(C.TRACK_TYPE_TEXT)
      .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
      .setPreferredTextLanguage(sub.language)
      .build()
    // Reloading is what actually adds the file, keeping position and play state.
    load(playingUrl, exo.currentPosition, exo.playWhenReady)
  }

  /** Menu Qualité : une ligne par variante. */
  private fun showQualityMenu() {
    if (variants.size <= 1) return
    playerView.hideController()
    // A blank quality falls back to the title as the label; the playing variant is marked.
    val items = variants.map { v ->
      TvSideMenu.Item(v.quality.ifBlank { v.title.orEmpty() }, v.url == playingUrl, hint = v.hint ?: v.title, onPick = {
        load(v.url, player?.currentPosition ?: lastPositionMs)
        setupQualityPill()
      })
    }
    TvSideMenu.show(
      this, Media3Labels.get("quality", "Qualité"), intent.getStringExtra("title"), items,
      onDismiss = returnFocusTo(R.id.vod_quality), mark = TvSideMenu.Mark.RADIO,
    )
  }

  /** Épisodes par saison, avec vignettes. */
  private fun showEpisodesMenu() {
    if (episodes.size <= 1) return
    playerView.hideController()
    val items = ArrayList<TvSideMenu.Item>()
    var season = -1
    episodes.forEachIndexed { i, e ->
      if (e.season != season && e.season > 0) {
        items += TvSideMenu.Item(Media3Labels.format("season", "Saison {n}", Pair("n", e.season)), isHeader = true)
      }
      season = e.season
      items += TvSideMenu.Item("${e.number}. ${e.title}", i == episodeIndex, onPick = { selectEpisode(i) }, hint = e.plot, thumbUrl = e.thumbUrl)
    }
    TvSideMenu.show(
      this, Media3Labels.get("episodes", "Épisodes"), intent.getStringExtra("title"), items,
      onDismiss = returnFocusTo(R.id.vod_btn_episodes), mark = TvSideMenu.Mark.RADIO,
    )
  }

  /** Épisode choisi : Dart est prévenu ; il est lu ici, repris sauf s'il était presque fini. */
  private fun selectEpisode(index: Int) {
    if (index == episodeIndex) return
    val e = episodes[index]
    // Dart is told first, even when the episode has no URL and the activity closes right after.
    Media3ResultChannel.notifyEpisodeSelected(index)
    episodeIndex = index
    // From now on the next-episode details come from the list, not from Dart's extras.
    episodeSwitched = true
    // Sans URL, c'est à Dart d'ouvrir l'épisode.
    if (e.url.isEmpty()) {
      finishWithResult()
      return
    }
    // Fenêtres, variantes et sous-titre externe appartenaient à l'épisode lancé.
    segments = emptyList()
    variants = emptyList()
    // With no variants, setupQualityPill below hides the quality pill.
    extSub = null
    upNextCancelled = false
    hideUpNext()
    setupQualityPill()
    bindInfo("S${e.season} E${e.number} · ${e.title}")
    // Treated as finished at 95 % or more. Example: a 2 400 000 ms episode at 2 300 000 ms is past
    // 2 280 000, so it starts from 0.
    val finished = e.durationMs > 0 && e.positionMs >= e.durationMs * 95 / 100
    load(e.url, if (finished) 0L else e.positionMs)
  }

  /** Menu veille : met la lecture en pause à l'échéance. */
  private fun showSleepMenu() {
    // The timer counts as active only while its end time is in the future.
    val active = sleepTimerEndAt > System.currentTimeMillis()
    playerView.hideController()
    // 0 is the off entry; the others are durations in minutes.
    val items = listOf(0, 15, 30, 60, 90).map { minutes ->
      if (minutes == 0) {
        TvSideMenu.Item(Media3Labels.get("sleepDisable", "Désactiver"), !active, onPick = { cancelSleepTimer() })
      } else {
        TvSideMenu.Item(
          "$minutes ${Media3Labels.get("minutesUnit", "minutes")}", active && sleepChoiceMinutes == minutes,
          onPick = { startSleepTimer(minutes) },
        )
      }
    }
    TvSideMenu.show(
      this, Media3Labels.get("sleepMenuTitle", "Mise en veille"), Media3Labels.get("sleepStop", "Arrêter la lecture"),
      items, onDismiss = returnFocusTo(R.id.vod_btn_sleep), mark = TvSideMenu.Mark.RADIO,
    )
  }

  private fun startSleepTimer(minutes: Int) {
    // Any pending trigger is removed first, so only one timer runs at a time.
    handler.removeCallbacks(sleepTriggerRunnable)
    sleepChoiceMinutes = minutes
    // Example: 30 minutes sets the end 1 800 000 ms from now and posts the trigger with that
    // delay.
    sleepTimerEndAt = System.currentTimeMillis() + minutes * 60_000L
    handler.postDelayed(sleepTriggerRunnable, minutes * 60_000L)
  }

  private fun cancelSleepTimer() {
    handler.removeCallbacks(sleepTriggerRunnable)
    sleepChoiceMinutes = 0
    sleepTimerEndAt = 0L
  }

  private fun triggerSleep() {
    // A timer cancelled meanwhile has end time 0 and does nothing.
    if (sleepTimerEndAt > 0L) {
      sleepTimerEndAt = 0L
      sleepChoiceMinutes = 0
      // Keeps onResume from restarting playback until the user asks to play again.
      sleepTriggered = true
      player?.playWhenReady = false
    }
  }

  private fun finishWithResult() {
    // Reported before finish, so onDestroy finds the flag set and does not report again.
    notifyClosedOnce()
    finish()
  }

  /** Signale la fermeture une seule fois : position, durée et état des sous-titres. */
  private fun notifyClosedOnce() {
    if (closeNotified) return
    closeNotified = true
    val exo = player
    // Falls back to the last values the tick recorded when the player is null or has no duration.
    val position = exo?.currentPosition ?: lastPositionMs
    val duration = exo?.duration?.takeIf { it > 0 } ?: lastDurationMs
    // First selected text group, then its first selected track; null when subtitles are off or
    // absent.
    val text = exo?.currentTracks?.groups?.firstOrNull { it.type == C.TRACK_TYPE_TEXT && it.isSelected }
      ?.let { g -> (0 until g.length).firstOrNull { g.isTrackSelected(it) }?.let(g::getTrackFormat) }
    // An external track reports its language and file id; an embedded one reports only its
    // language; with no track, both are null.
    val external = text != null && isExternal(text)
    Media3ResultChannel.notifyVodClosed(
      position, duration,
      extSubLang = if (external) extSub?.language else null,
      extSubFileId = if (external) extSub?.fileId else null,
      textDisabledByUser = textDisabledByUser,
      embeddedSubLang = if (external) null else text?.language,
    )
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
      val xray = findViewById<View>(R.id.vod_xray)
      // Back closes the innermost layer first: side menu, then X-Ray panel, then controller, and
      // only then the player.
      when {
        TvSideMenu.isOpen() -> TvSideMenu.back()
        xray.visibility == View.VISIBLE -> xray.visibility = View.GONE
        playerView.isControllerFullyVisible -> playerView.hideController()
        else -> finishWithResult()
      }
      return true
    }
    // The matching key-up and other back events are consumed too, so the default back handling
    // never runs.
    if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
    return super.dispatchKeyEvent(event)
  }

  override fun onResume() {
    super.onResume()
    // A pause from the sleep timer survives returning to the activity.
    if (!sleepTriggered) player?.playWhenReady = true
  }

  override fun onPause() {
    super.onPause()
    // Leaving the activity always pauses playback.
    player?.playWhenReady = false
  }

  override fun onDestroy() {
    // A side menu still owned by this activity is closed so it does not outlive it.
    TvSideMenu.dismissIfOwnedBy(this)
    handler.removeCallbacks(tick)
    handler.removeCallbacks(sleepTriggerRunnable)
    // Covers closes that skipped finishWithResult; it is skipped when no player was ever built.
    if (player != null) notifyClosedOnce()
    player?.let { exo ->
      playerListener?.let { exo.removeListener(it) }
      exo.release()
    }
    player = null
    playerListener = null
    super.onDestroy()
  }
}
