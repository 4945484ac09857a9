package com.privavia.app.media3

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerView
import com.privavia.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lecteur **TV en direct** Media3 : zapping entre les chaînes reçues de Dart,
 * qualité automatique par variantes, replay, pistes audio/sous-titres et veille.
 * Le profil de réglage est passé via l’extra « tuningProfile » (Bundle, cf. [TuningProfile]).
 * En cas d’erreur, le lecteur zappe vers la chaîne suivante, avec un plafond d’erreurs consécutives.
 */
class Media3LivePlayerActivity : Activity() {

  private lateinit var playerView: PlayerView
  private var player: ExoPlayer? = null
  /** Vrai dès la première lecture prête ou la première erreur ; avant, seule la touche Retour passe. */
  private var playerReady = false
  private var bufferingIndicator: ProgressBar? = null
  private var bufferingContainer: View? = null
  private var rebufferPill: View? = null
  private var playerListener: Player.Listener? = null
  /** Santé de lecture positive déjà signalée pour ce flux. */
  private var playbackHealthOkSent = false
  private var mediaSession: MediaSession? = null

  private val sleepTriggerRunnable = Runnable { triggerSleep() }
  private val rebufferHandler = Handler(Looper.getMainLooper())
  private val showRebufferRunnable = Runnable { rebufferPill?.visibility = View.VISIBLE }

  private var channels: List<ChannelEntry> = emptyList()
  private var currentIndex: Int = 0

  /** Minuterie de veille par défaut déjà armée. */
  private var defaultSleepArmed = false
  private var firstFrameShown = false
  /** Replay initial demandé par Dart déjà lancé. */
  private var initialReplayConsumed = false
  private var lastWatchNotifiedStreamId = -1
  private var consecutiveErrors = 0
  /** Conseil « qualité plus légère » déjà affiché. */
  private var lighterHintShown = false

  /** Mode replay : le badge EPG remplace Now/Next par le titre du programme replay
   *  et la progression par la position réelle de l'enregistrement. */
  private var replayActive = false
  private var replayTitle: String? = null
  /** Numéro de la dernière requête replay ; une réponse périmée est ignorée. */
  private var replayRequestSeq = 0

  // Rafraîchissement périodique de l'EPG.
  private val epgRefreshHandler = Handler(Looper.getMainLooper())
  private val epgRefreshTick = object : Runnable {
    override fun run() {
      refreshEpgFromCurrent()
      epgRefreshHandler.postDelayed(this, 30_000L)
    }
  }
  // Bascule ♥ locale (streamId → favori) ; synchronisée vers Dart à la fermeture.
  private val favoriteState = mutableMapOf<Int, Boolean>()
  private var sleepTimerEndAt = 0L
  /** Durée de veille choisie dans le menu. */
  private var sleepChoiceMinutes = 0
  /** La veille a mis la lecture en pause : onResume ne relance pas. */
  private var sleepTriggered = false
  /** La prochaine ouverture du contrôleur donne le focus à la strip. */
  private var openOverlayFocusStrip = false

  companion object {
    // Extras propres au Live.
    const val EXTRA_USER_AGENT = "userAgent"
    const val EXTRA_HEADERS = "headers"
    /** Bundle réglant le timeout réseau, le cache et le délai de reconnexion. */
    const val EXTRA_TUNING_PROFILE = "tuningProfile"

    private const val DEFAULT_USER_AGENT = "TiviMate/4.5.0"

    private const val MAX_CONSECUTIVE_ERRORS = 8

    /** Décalages verticaux de la strip et de la rangée d'actions. */
    private const val STRIP_PEEK_Y_DP = 62f
    private const val STRIP_OPEN_Y_DP = -24f
    private const val ROW_LIFT_DP = -82f

    /**
     * Auto-quality timings in elapsedRealtime milliseconds, checked on each 500 ms monitor tick.
     * For example, a stream with no first frame is stepped down on the first tick after 6.5 s has
     * passed since it opened.
     */
    private const val AUTO_NO_FRAME_MS = 6_500L
    private const val AUTO_SETTLE_AFTER_FIRST_FRAME_MS = 3_000L
    private const val AUTO_SETTLE_AFTER_DOWNGRADE_MS = 20_000L
    private const val AUTO_LONG_REBUFFER_MS = 5_000L
    // signal "image coupée" : évite de réagir à un buffering standard.
    private const val AUTO_REBUFFER_THRESHOLD_MS = 1_500L
    // fenêtre glissante de comptage des remises en mémoire.
    private const val AUTO_REBUFFER_WINDOW_MS = 90_000L
    // 20 min de lecture fluide avant de remonter d'un cran.
    private const val AUTO_SMOOTH_BEFORE_RAISE_MS = 20 * 60_000L
    private const val AUTO_MONITOR_INTERVAL_MS = 500L

    private const val LIVE_QUALITY_AUTO = "auto"

    // Points d'entrée des écouteurs Java (LivePlayerCallable, PlayerClickListener, …) :
    // chacun fait le travail que l'activité fait déjà sous un autre nom.
    @JvmStatic fun openChannelList(activity: Media3LivePlayerActivity): Any = activity.showZapStrip()
    @JvmStatic fun reloadChannel(activity: Media3LivePlayerActivity): Any = activity.loadCurrentChannel()
    @JvmStatic fun openAudioMenu(activity: Media3LivePlayerActivity): Any = activity.showTracksMenu(1)
    @JvmStatic fun openSubtitleMenu(activity: Media3LivePlayerActivity): Any = activity.showTracksMenu(0)
    @JvmStatic fun openQualityMenu(activity: Media3LivePlayerActivity): Any = activity.showQualityMenu()
    @JvmStatic fun openGuide(activity: Media3LivePlayerActivity): Any = activity.showReplayMenu()
    @JvmStatic fun openFavorites(activity: Media3LivePlayerActivity): Any =
      activity.findViewById<View>(R.id.media3_action_favorite)?.performClick() ?: false
    @JvmStatic fun closeOverlays(activity: Media3LivePlayerActivity): Any {
      TvSideMenu.dismiss()
      return activity.playerView.hideController()
    }
    @JvmStatic fun openViewMenu(activity: Media3LivePlayerActivity): Any = activity.showMoreMenu()

    /** Clic sur une carte de la strip. */
    @JvmStatic fun onZapCardClick(index: Int, activity: Media3LivePlayerActivity, v: View) {
      if (index != activity.currentIndex) activity.zapRelative(index - activity.currentIndex)
    }

    /** Choix d'une variante dans le menu Qualité. */
    @JvmStatic fun selectQualityVariant(
      activity: Media3LivePlayerActivity, entry: ChannelEntry, url: String, quality: String, variantStreamId: Int,
    ): Any {
      entry.selectedVariantUrl = url
      activity.autoOverride = null
      activity.loadCurrentChannel()
      activity.updateQualityLabel()
      return Media3ResultChannel.notifyLiveQualityChosen(entry.streamId, variantStreamId, quality)
    }

    @JvmStatic fun onPastPrograms(activity: Media3LivePlayerActivity, entry: ChannelEntry, programs: List<*>): Any =
      activity.showPastPrograms(entry, programs)

    /** Choix d'une piste (audio) ; la variante « select » réactive aussi son type (sous-titres). */
    @JvmStatic fun selectTrack(exo: ExoPlayer, group: Tracks.Group, i: Int): Any {
      exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i)).build()
      return Unit
    }
    @JvmStatic fun selectTrackEnablingType(exo: ExoPlayer, group: Tracks.Group, i: Int): Any {
      exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon().setTrackTypeDisabled(group.type, false)
        .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i)).build()
      return Unit
    }

    /** Construction différée du lecteur (cf. onCreate). */
    @JvmStatic fun buildPlayerAndLoad(activity: Media3LivePlayerActivity, tuning: TuningProfile) {
      if (!activity.isFinishing && !activity.isDestroyed) {
        activity.buildPlayer(tuning)
        activity.loadCurrentChannel()
      }
    }

    /** Focus sorti d'une carte de la strip : referme la strip si plus aucune carte ne l'a. */
    @JvmStatic fun closeStripIfUnfocused(container: LinearLayout, activity: Media3LivePlayerActivity) {
      if (container.focusedChild == null && !activity.stripFocusPending) {
        activity.playerView.controllerShowTimeoutMs = 5_000
        if (activity.playerView.isControllerFullyVisible) activity.playerView.showController()
        if (activity.stripOpen) activity.setStripOpen(false)
      }
    }
  }

  data class LiveVariant(
    val streamId: Int,
    val quality: String,
    val url: String,
  )

  /**
   * Entrée du zapping live reçue de Dart ; chaque variante garde son propre streamId.
   */
  data class ChannelEntry(
    val streamId: Int,
    val name: String,
    /** URL canonique de la chaîne. */
    val url: String,
    val logoUrl: String?,
    val epgNowTitle: String? = null,
    val epgNowStartMs: Long? = null,
    val epgNowEndMs: Long? = null,
    val epgNextTitle: String? = null,
    val qualityLabel: String? = null,
    val initialFavorite: Boolean = false,
    val variants: List<LiveVariant> = emptyList(),
    /** URL de la variante choisie ; null en Auto. */
    var selectedVariantUrl: String? = null,
  )

  /** État du jugement de qualité automatique pour le flux en cours. */
  class AutoQualityJudge {
    /**
     * -1 never equals streamLoadSeq after a load (the first load makes it 1), so the first
     * evaluation always restarts the judge.
     */
    var seq = -1
    var openedAt = 0L
    var firstFrameAt = 0L
    var firstFrameHandled = false
    var smoothSince = 0L
    var bufferingSince = 0L
    var rebufferCounted = false
    /** Horodatages (elapsedRealtime) des coupures « image coupée » encore dans la fenêtre glissante. */
    val rebufferStarts = ArrayDeque<Long>()
    var raisedThisStream = false
    var waitingAfterDowngrade = false
    /** Cran abaissé à enregistrer comme plafond dès la première image. */
    var ceilingTierOnFirstFrame: Int? = null
    /** Baisse préparée, prise en compte au prochain [start]. */
    private var downgradePending = false
    private var pendingCeilingTier: Int? = null

    /**
     * Resets all per-stream state. A downgrade prepared before this call carries over as
     * waitingAfterDowngrade and its ceiling tier, then is cleared so it affects exactly one load.
     */
    fun start(seq: Int, openedAt: Long) {
      this.seq = seq
      this.openedAt = openedAt
      this.firstFrameAt = 0L
      this.firstFrameHandled = false
      this.smoothSince = 0L
      this.bufferingSince = 0L
      this.rebufferCounted = false
      this.rebufferStarts.clear()
      this.raisedThisStream = false
      this.waitingAfterDowngrade = downgradePending
      this.ceilingTierOnFirstFrame = if (waitingAfterDowngrade) pendingCeilingTier else null
      this.downgradePending = false
      this.pendingCeilingTier = null
    }

    /** Prépare la baisse pour le prochain chargement. */
    fun prepareDowngrade(pendingCeilingTier: Int?) {
      this.downgradePending = true
      this.pendingCeilingTier = pendingCeilingTier
    }
  }

  private val autoJudge = AutoQualityJudge()
  /** Variante imposée par la qualité auto : (index de chaîne, URL). */
  private var autoOverride: Pair<Int, String>? = null

  private var userAgent: String = DEFAULT_USER_AGENT
  private var linkHeaders: Map<String, String> = emptyMap()

  /** Fabrique HTTP partagée par le direct et le replay. */
  private val zapDataSourceFactory by lazy {
    // Lazy so userAgent and linkHeaders are read on first use. That happens in the posted first
    // load, after onCreate has set both values.
    Media3HttpDataSourceFactory(userAgent, 10_000, 10_000, linkHeaders, connectionGate)
  }

  /** Nouvelle génération à chaque changement de source. */
  private val connectionGate = ConnectionGate("Live")

  /**
   * URL de départ en Auto : la première variante dont le cran respecte le plafond
   * mémorisé, sinon la dernière ; sans plafond, l'URL canonique.
   */
  private fun autoPlayUrl(entry: ChannelEntry): String {
    if (entry.variants.size < 2) return entry.url
    val ceiling = LiveAutoQualityCeiling.current(this) ?: return entry.url
    // Sorted by ascending tier. Example: with tiers 1, 2, 3 and ceiling 2, the tier-2 URL is used.
    // With ceiling 5, no variant fits, so the last (tier 3) is used.
    val sorted = sortedVariants(entry)
    val fitting = sorted.firstOrNull { LiveAutoQualityCeiling.tierOf(it.quality) >= ceiling }
    return (fitting ?: sorted.last()).url
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_media3_player)
    playerView = findViewById(R.id.media3_player_view)
    bufferingIndicator = findViewById(R.id.media3_buffering)
    bufferingContainer = findViewById(R.id.media3_buffering_container)
    rebufferPill = findViewById(R.id.media3_rebuffer_pill)

    val payload = Media3LiveChannelStore.take()
    if (payload == null) {
      finish()
      return
    }
    val (channelBundles, startIndex) = payload
    channels = channelBundles.mapNotNull { bundleToChannel(it) }.toMutableList()

    if (channels.isEmpty()) {
      finish()
      return
    }

    // Invalid bundles were dropped above; the start index is clamped to the remaining list.
    currentIndex = startIndex.coerceIn(0, channels.size - 1)
    userAgent = intent.getStringExtra(EXTRA_USER_AGENT) ?: DEFAULT_USER_AGENT
    linkHeaders = headersFromBundle(intent.getBundleExtra(EXTRA_HEADERS))

    // Le lecteur est construit après la première mise en page.
    val tuning = bundleToTuning(intent.getBundleExtra(EXTRA_TUNING_PROFILE), userAgent)
    playerView.post { buildPlayerAndLoad(this, tuning) }

    wireCustomChrome()
    updateChannelTitle()

    // Focus initial sur le premier contrôle disponible.
    playerView.post {
      if (playerView.findViewById<View>(R.id.exo_back)?.requestFocus() != true) {
        playerView.findViewById<View>(R.id.exo_subtitle)?.requestFocus()
      }
    }
  }

  private fun bundleToChannel(bundle: Bundle): ChannelEntry? {
    val streamId = bundle.getInt("streamId", -1)
    val url = bundle.getString("url")
    // Both a non-negative streamId and a non-empty URL are required; variants follow the same
    // rule.
    if (streamId < 0 || url.isNullOrEmpty()) {
      return null
    }
    val variants = bundle.getParcelableArrayList<Bundle>("variants")?.mapNotNull { variant ->
      val variantStreamId = variant.getInt("streamId", -1)
      val variantUrl = variant.getString("url")
      if (variantStreamId < 0 || variantUrl.isNullOrEmpty()) return@mapNotNull null
      LiveVariant(
        streamId = variantStreamId,
        quality = variant.getString("quality").orEmpty(),
        url = variantUrl,
      )
    }.orEmpty()
    val preferredStreamId = bundle.getInt("preferredStreamId", -1)
    // preferredUrl is read only when a preferredStreamId ≥ 0 matches no parsed variant.
    val preferredUrl = if (preferredStreamId < 0) null else {
      variants.firstOrNull { it.streamId == preferredStreamId }?.url ?: bundle.getString("preferredUrl")
    }
    // selectedVariantUrl stays null (Auto) when the preferred URL is empty or equals the canonical
    // URL. EPG times ≤ 0 become null, which hides progress bars.
    return ChannelEntry(
      streamId = streamId,
      name = bundle.getString("name") ?: "",
      url = url,
      logoUrl = bundle.getString("logoUrl"),
      epgNowTitle = bundle.getString("epgNowTitle"),
      epgNowStartMs = bundle.getLong("epgNowStartMs", 0L).let { if (it <= 0L) null else it },
      epgNowEndMs = bundle.getLong("epgNowEndMs", 0L).let { if (it <= 0L) null else it },
      epgNextTitle = bundle.getString("epgNextTitle"),
      qualityLabel = bundle.getString("qualityLabel"),
      initialFavorite = bundle.getBoolean("isFavorite", false),
      variants = variants,
      selectedVariantUrl = preferredUrl?.takeIf { it.isNotEmpty() && it != url },
    )
  }

  /** En-têtes HTTP de l'extra « headers » (clé → valeur texte). */
  private fun headersFromBundle(bundle: Bundle?): Map<String, String> =
    bundle?.keySet()?.mapNotNull { key -> bundle.getString(key)?.let { key to it } }?.toMap().orEmpty()

  /** Profil de réglage ; défauts 10 s / 10 s / 5 s sans extra. */
  private fun bundleToTuning(bundle: Bundle?, userAgent: String): TuningProfile {
    // The user agent is always the resolved activity value, never taken from the tuning bundle.
    if (bundle == null) return TuningProfile(10, 10, 5, userAgent)
    return TuningProfile(
      bundle.getInt("networkTimeoutSec", 10),
      bundle.getInt("cacheSecs", 10),
      bundle.getInt("reconnectDelayMaxSec", 5),
      userAgent,
    )
  }

  private fun buildPlayer(tuning: TuningProfile) {
    val newPlayer = ExoPlayer.Builder(this, Media3AudioRenderers.factory(this))
      .setLoadControl(Media3TuningMapper.loadControl(tuning))
      .build()

    // Langues **préférées** demandées par Dart (best‑effort).
    val wantAudio = intent.getStringExtra("preferredAudioLang")
    val wantSubtitle = intent.getStringExtra("preferredTextLang")
    if (wantAudio != null || wantSubtitle != null) {
      // Text tracks are re-enabled only when a subtitle language is requested.
      var params = newPlayer.trackSelectionParameters.buildUpon()
      if (wantAudio != null) params = params.setPreferredAudioLanguage(wantAudio)
      if (wantSubtitle != null) {
        params = params.setPreferredTextLanguage(wantSubtitle).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
      }
      newPlayer.trackSelectionParameters = params.build()
    }

    val listener = object : Player.Listener {
      override fun onPlayerError(error: PlaybackException) {
        // Signale l'échec de lecture.
        playbackHealthOkSent = false
        Media3ResultChannel.reportPlaybackHealth(false, error.errorCodeName, isLive = true)
        // Masque les indicateurs de chargement avant toute reprise.
        bufferingContainer?.visibility = View.GONE
        rebufferHandler.removeCallbacks(showRebufferRunnable)
        rebufferPill?.visibility = View.GONE
        // Marks the player ready even on failure, so keys are accepted when no stream ever plays.
        playerReady = true
        // Replay en échec : retour au direct.
        if (replayActive) {
          Toast.makeText(
            this@Media3LivePlayerActivity,
            Media3Labels.get("replayUnavailableBackToLive", "Replay indisponible, retour au direct"),
            Toast.LENGTH_SHORT,
          ).show()
          // Returns before counting, so a failed replay never counts toward the consecutive-error
          // limit.
          exitReplay()
          return
        }
        // Errors accumulate until a READY resets them. The limit is min(channel count, 8). For
        // example, 3 channels close after 3 failures in a row, and a single channel closes on its
        // first error.
        consecutiveErrors++
        val limit = minOf(channels.size, MAX_CONSECUTIVE_ERRORS)
        if (consecutiveErrors >= limit) {
          // Trop d'erreurs consécutives : fermeture.
          finishWithResult()
        } else if (channels.size > 1) {
          zapRelative(1)
        } else {
          finishWithResult()
        }
      }

      override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_BUFFERING) {
          if (!firstFrameShown) {
            // Avant la première image : indicateur de chargement plein écran.
            bufferingContainer?.visibility = View.VISIBLE
          } else {
            // Une remise en mémoire brève ne doit pas faire sursauter l'écran.
            rebufferHandler.removeCallbacks(showRebufferRunnable)
            // Stalls shorter than 400 ms never show the pill, because READY, ENDED or an error
            // removes the pending runnable.
            rebufferHandler.postDelayed(showRebufferRunnable, 400L)
          }
        } else if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
          bufferingContainer?.visibility = View.GONE
          rebufferHandler.removeCallbacks(showRebufferRunnable)
          rebufferPill?.visibility = View.GONE
          // Fin de flux : retour au direct en replay, sinon relance à la position par défaut.
          if (state == Player.STATE_ENDED) {
            if (replayActive) {
              exitReplay()
            } else {
              // A live stream that ends is restarted at its default position instead of stopping.
              player?.seekToDefaultPosition()
              player?.prepare()
              player?.playWhenReady = true
            }
          }
        }
        if (state == Player.STATE_READY) {
          if (!playbackHealthOkSent) {
            playbackHealthOkSent = true
            Media3ResultChannel.reportPlaybackHealth(true, null, isLive = true)
          }
          playerReady = true
          firstFrameShown = true
          consecutiveErrors = 0
          // Armed on the first READY only; later READY states or zaps never re-arm it.
          if (!defaultSleepArmed) {
            defaultSleepArmed = true
            val defaultSleep = intent.getIntExtra("defaultSleepMinutes", 0)
            if (defaultSleep > 0) {
              // Example: 90 minutes gives an end time 5 400 000 ms from now. The runnable uses the
              // same delay.
              sleepTimerEndAt = System.currentTimeMillis() + defaultSleep * 60_000L
              rebufferHandler.postDelayed(sleepTriggerRunnable, defaultSleep * 60_000L)
            }
          }

          if (!initialReplayConsumed) {
            // Consumed on the first READY even without replay extras, so the initial replay is
            // tried at most once.
            initialReplayConsumed = true
            val initialStart = intent.getStringExtra("initialReplayStart")
            val initialDuration = intent.getIntExtra("initialReplayDurationMin", 0)
            if (initialStart != null && initialDuration > 0) {
              val title = intent.getStringExtra("initialReplayTitle")
                ?: channels[currentIndex].name
              playReplay(channels[currentIndex].streamId, title, initialStart, initialDuration)
            }
          }
        }
      }

      override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (playWhenReady) {
          // Any return to playing clears the sleep flag, so the next onResume may start playback
          // again.
          sleepTriggered = false
        }
        updatePlayButton()
      }

      override fun onRenderedFirstFrame() {
        // The seq check ignores a first frame from a stream that has already been replaced by a
        // newer load.
        if (autoJudge.seq == streamLoadSeq && autoJudge.firstFrameAt == 0L) {
          autoJudge.firstFrameAt = SystemClock.elapsedRealtime()
        }
      }
    }
    playerListener = listener
    // Removed before posting so that rebuilding the player never leaves two monitor loops running.
    rebufferHandler.removeCallbacks(autoQualityMonitor)
    rebufferHandler.postDelayed(autoQualityMonitor, AUTO_MONITOR_INTERVAL_MS)
    newPlayer.addListener(listener)

    playerView.player = newPlayer
    playerView.useController = true
    playerView.controllerShowTimeoutMs = 5_000
    // Pas d'avance/retour rapide en direct ; suivant/précédent restent affichés.
    playerView.setShowFastForwardButton(false)
    playerView.setShowRewindButton(false)
    playerView.setShowNextButton(true)
    playerView.setShowPreviousButton(true)
    playerView.setControllerAutoShow(false)
    playerView.hideController()
    // La rangée d'actions et la strip suivent la visibilité du contrôleur.
    playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
      val visible = visibility == View.VISIBLE
      actionRow?.visibility = if (visible) View.VISIBLE else View.GONE
      if (!visible) {
        zapStripRoot?.visibility = View.GONE
        // Strip cards set the timeout to 0 while focused; hiding the controller restores the 5 s
        // timeout.
        playerView.setControllerShowTimeoutMs(5_000)
        setStripOpen(false, animated = false)
      }
      if (visible) {
        // Ouverture par ↓ : le focus va à la strip.
        val focusStrip = openOverlayFocusStrip
        openOverlayFocusStrip = false
        // In controller mode the strip is never auto-dismissed; it hides with the controller.
        showZapStrip(focusStrip = focusStrip, dismiss = false, top = true)
        if (!focusStrip) {
          // Posted so focus lands after showZapStrip has rebuilt the strip.
          actionRow?.post { actionRow?.findViewById<View>(firstActionButtonId())?.requestFocus() }
        }
      }
    })

    player = newPlayer

    // Session média exposée au système.
    try {
      releaseMediaSession()
      // MediaSession ids must be unique within the process. The previous session is released first
      // and the nanoTime suffix keeps ids distinct. If building fails, mediaSession stays null and
      // playback continues.
      mediaSession = MediaSession.Builder(this, newPlayer)
        .setId("privavia_live_${System.nanoTime()}")
        .build()
    } catch (_: Exception) {}
  }

  private fun releaseMediaSession() {
    runCatching { mediaSession?.release() }
    mediaSession = null
  }

  /**
   * Play/pause is visible only in replay, so the first focusable action changes with the mode.
   */
  private fun firstActionButtonId(): Int = if (replayActive) {
    R.id.media3_action_play_pause
  } else {
    R.id.media3_action_tracks
  }

  private fun getActionButtons(): ViewGroup? = actionRow
    ?.findViewById(R.id.media3_action_buttons)

  /** Focus sur le premier bouton de la rangée d'actions. */
  private fun focusActionRow() {
    actionRow?.findViewById<View>(firstActionButtonId())?.requestFocus()
  }

  private fun dp(value: Float): Float = value * resources.displayMetrics.density

  /** Ouvre (remonte) ou referme la strip ; la rangée d'actions s'efface en partie quand elle est ouverte. */
  private fun setStripOpen(open: Boolean, animated: Boolean = true) {
    stripOpen = open
    // Example at density 2: open is -48 px, peek is 124 px, and the row lift is -164 px.
    val stripY = dp(if (open) STRIP_OPEN_Y_DP else STRIP_PEEK_Y_DP)
    val rowY = if (open) dp(ROW_LIFT_DP) else 0f
    val rowAlpha = if (open) 0.35f else 1f
    val strip = zapStripRoot
    val row = actionRow
    if (animated) {
      val interpolator = DecelerateInterpolator()
      strip?.animate()?.translationY(stripY)?.setDuration(220L)?.setInterpolator(interpolator)?.start()
      row?.animate()?.translationY(rowY)?.alpha(rowAlpha)?.setDuration(220L)?.setInterpolator(interpolator)?.start()
    } else {
      strip?.animate()?.cancel()
      strip?.translationY = stripY
      row?.animate()?.cancel()
      row?.translationY = rowY
      row?.alpha = rowAlpha
    }
  }

  private val autoQualityMonitor = object : Runnable {
    override fun run() {
      evaluateAutoQuality()
      rebufferHandler.postDelayed(this, AUTO_MONITOR_INTERVAL_MS)
    }
  }

  private fun evaluateAutoQuality() {
    val exo = player ?: return
    // No judgment during replay, before a URL has been resolved after a zap, or while the player
    // is in error.
    if (replayActive || playingUrl == null || exo.playerError != null) return
    val entry = channels.getOrNull(currentIndex) ?: return
    // Auto applies only with no manual choice and at least two variants. Otherwise stalls only
    // trigger the one-time hint.
    val auto = entry.selectedVariantUrl == null && entry.variants.size > 1
    val now = SystemClock.elapsedRealtime()
    // Restarts the judge for a load that happened since the last tick.
    if (autoJudge.seq != streamLoadSeq) autoJudge.start(streamLoadSeq, now)

    if (!exo.playWhenReady) {
      // While paused before the first frame, openedAt follows the clock. Paused time never counts
      // toward the 6.5 s no-frame limit.
      if (autoJudge.firstFrameAt == 0L) autoJudge.openedAt = now
      autoJudge.bufferingSince = 0L
      return
    }
    if (autoJudge.firstFrameAt == 0L) {
      // Pas encore d'image : en Auto, baisse d'un cran passé le délai.
      if (auto && !autoJudge.waitingAfterDowngrade && now - autoJudge.openedAt > AUTO_NO_FRAME_MS) {
        stepDownAutoQuality("pas d'image en 6,5 s")
      }
      return
    }
    if (!autoJudge.firstFrameHandled) {
      autoJudge.firstFrameHandled = true
      autoJudge.smoothSince = now
      // The ceiling is written only after the lighter stream has actually shown a frame. A lighter
      // variant that also fails leaves the stored ceiling untouched.
      autoJudge.ceilingTierOnFirstFrame?.let {
        autoJudge.ceilingTierOnFirstFrame = null
        LiveAutoQualityCeiling.lower(this, it)
      }
    }
    // Example: with the first frame at T, stall checks begin at T+3 s, or at T+20 s after a step
    // down.
    val settle = if (autoJudge.waitingAfterDowngrade) {
      AUTO_SETTLE_AFTER_DOWNGRADE_MS
    } else {
      AUTO_SETTLE_AFTER_FIRST_FRAME_MS
    }
    if (now - autoJudge.firstFrameAt < settle) return
    // Cleared once the settle period is over, so later ticks use the normal rules and settle
    // length.
    autoJudge.waitingAfterDowngrade = false
    if (exo.playbackState == Player.STATE_BUFFERING) {
      if (autoJudge.bufferingSince == 0L) autoJudge.bufferingSince = now
      val buffered = now - autoJudge.bufferingSince
      // Stalls of 1.5 s or less are ignored entirely and are never added to the window.
      if (buffered <= AUTO_REBUFFER_THRESHOLD_MS) return
      if (!autoJudge.rebufferCounted) {
        // Une seule entrée par coupure, indépendamment de la fréquence du monitor (500 ms).
        autoJudge.rebufferCounted = true
        autoJudge.rebufferStarts.addLast(now)
        Log.i("LiveAuto", "[LiveAuto] remise en mémoire (auto=$auto, ${autoJudge.rebufferStarts.size} en 90 s)")
      }
      // Élaguer la fenêtre glissante.
      while (autoJudge.rebufferStarts.isNotEmpty() && now - autoJudge.rebufferStarts.first() > AUTO_REBUFFER_WINDOW_MS) {
        autoJudge.rebufferStarts.removeFirst()
      }
      if (auto) {
        // Déclenchement : 1 coupure supérieure à 5 s OU ≥ 2 coupures
        // « image coupée » dans une fenêtre glissante de 90 s.
        if (buffered > AUTO_LONG_REBUFFER_MS) {
          stepDownAutoQuality("remise en mémoire de plus de 5 s")
        } else if (autoJudge.rebufferStarts.size >= 2) {
          stepDownAutoQuality("2 remises en mémoire en 90 s")
        }
      } else {
        // Conseil affiché une fois : le choix manuel reste celui de l'utilisateur.
        if (buffered > AUTO_LONG_REBUFFER_MS && !lighterHintShown && nextLighterVariant(entry) != null) {
          lighterHintShown = true
          Toast.makeText(
            this,
            Media3Labels.get("qualityTryLighter", "Essaie une qualité plus légère dans Qualité"),
            Toast.LENGTH_LONG,
          ).show()
        }
      }
      return
    }
    // 1) Fin d'une remise en mémoire : la fenêtre glissante n'est pas remise à zéro.
    if (autoJudge.bufferingSince != 0L) {
      autoJudge.bufferingSince = 0L
      // Une coupure vient de se terminer : redémarre le calme requis avant de remonter.
      if (autoJudge.rebufferCounted) autoJudge.smoothSince = now
      autoJudge.rebufferCounted = false
    }
    // 2) Remonter d'un cran de qualité uniquement après une lecture fluide assez longue.
    if (auto && !autoJudge.raisedThisStream && now - autoJudge.smoothSince >= AUTO_SMOOTH_BEFORE_RAISE_MS) {
      val ceiling = LiveAutoQualityCeiling.current(this)
      if (ceiling != null) {
        // Set before the call so a failing or repeated tick cannot raise twice on the same stream.
        autoJudge.raisedThisStream = true
        LiveAutoQualityCeiling.raiseOneStep(this)
      }
    }
  }

  private fun stepDownAutoQuality(reason: String) {
    val entry = channels.getOrNull(currentIndex) ?: return
    val next = nextLighterVariant(entry)
    if (next == null) {
      // Aucun cran plus léger : attente prolongée avant de réévaluer.
      autoJudge.waitingAfterDowngrade = true
      return
    }
    val nextTier = LiveAutoQualityCeiling.tierOf(next.quality)
    val nextLabel = next.quality.ifBlank { Media3Labels.get("qualityAuto", "Auto") }
    // Trace de décision (visible via `adb logcat -s LiveAuto`).
    Log.i("LiveAuto", "[LiveAuto] ⬇️ $reason → $nextLabel (stream ${next.streamId})")
    // Must run before loadCurrentChannel: autoJudge.start inside it consumes the pending
    // downgrade. A tier above 4 is never kept as a ceiling.
    autoJudge.prepareDowngrade(
      pendingCeilingTier = nextTier.takeIf { it <= 4 },
    )
    // Bascule temporaire vers le cran plus léger pour cette chaîne.
    autoOverride = Pair(currentIndex, next.url)
    Toast.makeText(
      this,
      Media3Labels.format(
        "qualitySlowDown",
        "Connexion lente : passage en {quality}",
        Pair("quality", nextLabel),
      ),
      Toast.LENGTH_SHORT,
    ).show()
    // The reload picks up autoOverride, and the label is refreshed after playingUrl changes.
    loadCurrentChannel()
    updateQualityLabel()
  }

  private fun finishWithResult() {
    notifyClosedOnce()
    finish()
  }

  /** Signale la fermeture une seule fois, avec le diff des favoris. */
  private var closeNotified = false
  private fun notifyClosedOnce() {
    if (closeNotified) return
    closeNotified = true
    // -1 when onCreate stopped early with no channels, as onDestroy still calls this.
    val lastStreamId = channels.getOrNull(currentIndex)?.streamId ?: -1
    Media3ResultChannel.notifyLiveClosed(lastStreamId, favoriteDiffForSync())
  }

  private fun loadCurrentChannel() {
    val exoPlayer = player ?: return
    val entry = channels[currentIndex]
    // Choix manuel, puis bascule auto de cette chaîne, puis URL de départ Auto.
    val url = entry.selectedVariantUrl
      ?: autoOverride?.takeIf { it.first == currentIndex }?.second
      ?: autoPlayUrl(entry)
    // Set before updateQualityLabel and autoJudge.start, so the label and the judge see the URL
    // about to play.
    playingUrl = url
    // Each load gets a new number. The auto judge and first-frame callback compare against it to
    // ignore state left from earlier streams.
    val seq = ++streamLoadSeq
    autoJudge.start(seq, SystemClock.elapsedRealtime())
    updateQualityLabel()

    val mediaItem = MediaItem.Builder().setUri(url).build()
    val mediaSource = DefaultMediaSourceFactory(this)
      .setDataSourceFactory(zapDataSourceFactory)
      .createMediaSource(mediaItem)
    // The gate generation advances before the new source is attached, so connections of the
    // previous source belong to an older generation.
    connectionGate.nextGeneration()
    exoPlayer.setMediaSource(mediaSource)
    exoPlayer.prepare()
    exoPlayer.playWhenReady = true
    // Signale une seule fois chaque chaîne regardée à la suite.
    if (entry.streamId != lastWatchNotifiedStreamId) {
      lastWatchNotifiedStreamId = entry.streamId
      Media3ResultChannel.notifyLiveChannelWatched(entry.streamId)
    }
  }

  /** URL actuellement chargée. */
  private var playingUrl: String? = null
  /** Variantes triées par cran de qualité. */
  private fun sortedVariants(entry: ChannelEntry): List<LiveVariant> =
    entry.variants.sortedBy { LiveAutoQualityCeiling.tierOf(it.quality) }

  /**
   * Matches the playing URL against variant URLs. If the canonical URL is playing, the variant
   * sharing the channel's streamId is used.
   */
  private fun playingVariant(entry: ChannelEntry): LiveVariant? = playingUrl?.let { current ->
    entry.variants.firstOrNull { it.url == current }
      ?: entry.takeIf { current == it.url }?.let { canonical ->
        entry.variants.firstOrNull { it.streamId == canonical.streamId }
      }
  }

  private fun nextLighterVariant(entry: ChannelEntry): LiveVariant? {
    val ordered = sortedVariants(entry)
    if (ordered.isEmpty()) return null
    val current = playingVariant(entry)
    val currentIndex = current?.let(ordered::indexOf) ?: -1
    val currentTier = currentIndex.takeIf { it >= 0 }
      ?.let { LiveAutoQualityCeiling.tierOf(ordered[it].quality) }
      ?: LiveAutoQualityCeiling.tierOf(ordered.first().quality)
    val candidates = if (currentIndex >= 0) ordered.subList(currentIndex + 1, ordered.size) else ordered
    // With sorted tiers [1, 2, 2, 3] and the tier-2 variant at index 1 playing, the candidates are
    // [2, 3] and the tier-3 variant is returned. With no larger tier left, the next variant in
    // order is used. If nothing is playing among the variants, the result is null.
    return candidates.firstOrNull { LiveAutoQualityCeiling.tierOf(it.quality) > currentTier }
      ?: if (currentIndex >= 0) candidates.firstOrNull() else null
  }

  /**
   * Favoris basculés dont l'état diffère de l'état initial, pour la synchro Dart
   * à la fermeture.
   */
  private fun favoriteDiffForSync(): Map<Int, Boolean> {
    // A favorite toggled back to its initial state is left out of the diff.
    val initial = channels.associate { it.streamId to it.initialFavorite }
    return favoriteState.filter { (streamId, value) -> initial[streamId] != value }
  }

  /**
   * État ♥ courant : bascule locale, sinon état initial.
   */
  private fun isFavoriteNow(streamId: Int): Boolean =
    favoriteState[streamId] ?: channels.firstOrNull { it.streamId == streamId }?.initialFavorite
      ?: false

  private fun refreshFavoriteIcon() {
    val fav = findViewById<ImageView>(R.id.media3_action_favorite_icon) ?: return
    val isFav = isFavoriteNow(channels[currentIndex].streamId)
    fav.setImageResource(if (isFav) R.drawable.live_favorite_on else R.drawable.live_favorite_off)
  }

  /** Bascule ♥ locale (état purement local). */
  private fun toggleFavorite(fav: ImageView) {
    val streamId = channels[currentIndex].streamId
    val newValue = !isFavoriteNow(streamId)
    favoriteState[streamId] = newValue
    // Mise à jour de l'icône tout de suite.
    fav.setImageResource(if (newValue) R.drawable.live_favorite_on else R.drawable.live_favorite_off)
  }

  /**
   * Bouton Qualité visible seulement s'il y a plusieurs variantes.
   */
  private fun refreshQualityPill() {
    val pill = findViewById<View>(R.id.media3_action_quality) ?: return
    val count = channels[currentIndex].variants.size
    pill.visibility = if (count > 1) View.VISIBLE else View.GONE
    if (count > 1) {
      updateQualityLabel()
    }
  }

  /**
   * Reconstruit la strip de zapping : fenêtre bornée autour de la chaîne courante.
   * [focusStrip] donne le focus à la strip, [dismiss] la masque après un délai,
   * [top] l'affiche en mode compact sous le contrôleur.
   */
  @SuppressLint("SetTextI18n")
  private fun showZapStrip(focusStrip: Boolean = true, dismiss: Boolean = true, top: Boolean = false) {
    val root = zapStripRoot ?: return
    val container = root.findViewById<LinearLayout>(R.id.media3_zap_container) ?: return
    container.removeAllViews()
    val inflater = LayoutInflater.from(this)
    val density = resources.displayMetrics.density
    // Fond et titre seulement hors du contrôleur.
    root.setBackgroundResource(if (top) 0 else R.drawable.live_controls_bg)
    root.findViewById<TextView>(R.id.media3_zap_channels_label)?.apply {
      text = Media3Labels.get("channels", "Chaînes").uppercase()
      visibility = if (top) View.GONE else View.VISIBLE
    }
    (root.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
      if (top) 0 else (160 * density).toInt()

    val radius = stripWindowRadius()
    // Example: 20 channels, current 10, radius 4 gives lo 6, hi 14, 6 hidden before and 5 after.
    val lo = maxOf(0, currentIndex - radius)
    val hi = minOf(channels.size - 1, currentIndex + radius)
    val hiddenBefore = lo
    val hiddenAfter = channels.size - 1 - hi

    if (hiddenBefore > 0) {
      val more = inflater.inflate(R.layout.item_live_zap_more, container, false)
      more.findViewById<TextView>(R.id.media3_zap_more_count)?.text = "+$hiddenBefore"
      container.addView(more)
    }
    for (index in lo..hi) {
      val entry = channels[index]
      val card = inflater.inflate(R.layout.item_live_zap_card, container, false)
      if (top) {
        (card.layoutParams as? LinearLayout.LayoutParams)?.apply {
          width = (168 * density).toInt()
          height = (94 * density).toInt()
          marginEnd = (12 * density).toInt()
        }
        card.findViewById<TextView>(R.id.media3_zap_card_name)?.textSize = 12f
      }
      card.findViewById<TextView>(R.id.media3_zap_card_number)?.let {
        // 1-based with at least two digits: index 0 shows 01, index 99 shows 100.
        it.text = String.format("%02d", index + 1)
        it.visibility = View.VISIBLE
      }
      card.findViewById<TextView>(R.id.media3_zap_card_name)?.text = entry.name

      // EPG « en cours » depuis la liste.
      val epgNow = entry.epgNowTitle
      val epgTitle = card.findViewById<TextView>(R.id.media3_zap_card_epg_title)
      val epgProgress = card.findViewById<ProgressBar>(R.id.media3_zap_card_epg_progress)
      if (epgNow != null && epgNow.isNotBlank()) {
        epgTitle?.text = epgNow
        epgTitle?.visibility = View.VISIBLE
        epgTitle?.textSize = if (top) 10f else 11f
        val start = entry.epgNowStartMs
        val end = entry.epgNowEndMs
        if (epgProgress != null && start != null && end != null && end > start) {
          // Example: a 90-minute program that began 45 minutes ago gives 50. Times outside the
          // program clamp to 0 or 100.
          val pct = (((System.currentTimeMillis() - start) * 100) / (end - start))
            .coerceIn(0L, 100L).toInt()
          epgProgress.progress = pct
          epgProgress.visibility = View.VISIBLE
        } else {
          epgProgress?.visibility = View.GONE
        }
      } else {
        epgTitle?.visibility = View.GONE
        epgProgress?.visibility = View.GONE
      }

      val logo = card.findViewById<ImageView>(R.id.media3_zap_card_logo)
      if (logo != null) {
        val logoUrl = entry.logoUrl
        if (!logoUrl.isNullOrBlank()) {
          com.bumptech.glide.Glide.with(applicationContext)
            .load(logoUrl)
            .fitCenter()
            .override(320, 180)
            .dontAnimate()
            .into(logo)
        }
      }
      if (index == currentIndex) {
        card.setBackgroundResource(R.drawable.tivimate_row_focus_bg)
        card.findViewById<TextView>(R.id.media3_zap_card_playing)?.visibility = View.VISIBLE
      }
      // Clic sur une carte : saut relatif à la chaîne courante.
      card.isFocusable = true
      card.isFocusableInTouchMode = false
      // A relative jump: from channel 5, clicking card 8 calls zapRelative(3).
      card.setOnClickListener { if (index != currentIndex) zapRelative(index - currentIndex) }
      card.setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
          lastFocusedStripCardIndex = index
          if (top) {
            // Le contrôleur reste affiché tant qu'une carte a le focus.
            playerView.controllerShowTimeoutMs = 0
            playerView.showController()
            if (!stripOpen) setStripOpen(true)
          }
        } else if (top) {
          // Ferme seulement si le focus quitte la rangée.
          container.post {
            // Posted so the next card's focus has already landed. stripFocusPending keeps the
            // strip open while a programmatic focus request is still queued.
            closeStripIfUnfocused(container, this)
          }
        }
      }
      container.addView(card)
    }
    if (hiddenAfter > 0) {
      val more = inflater.inflate(R.layout.item_live_zap_more, container, false)
      more.findViewById<TextView>(R.id.media3_zap_more_count)?.text = "+$hiddenAfter"
      container.addView(more)
    }
    // Carte ciblée : la dernière ayant eu le focus si elle est dans la fenêtre, sinon la courante.
    val retainedFocusIndex = lastFocusedStripCardIndex.takeIf { it in lo..hi } ?: currentIndex
    // The "+N" tile before the cards shifts child positions by one. Example: lo 6, current 10,
    // with a leading tile gives child 5.
    val focusedChildIndex = (retainedFocusIndex - lo + if (hiddenBefore > 0) 1 else 0)
      .coerceIn(0, container.childCount - 1)

    container.getChildAt(focusedChildIndex)?.let { focusedCard ->
      if (focusedCard.id == View.NO_ID) focusedCard.id = View.generateViewId()
      for (i in 0 until container.childCount) {
        val card = container.getChildAt(i)
        if (card.isFocusable) {
          if (card.id == View.NO_ID) card.id = View.generateViewId()
          // Haut : retour au premier bouton de la rangée d'actions.
          card.nextFocusUpId = firstActionButtonId()
          // Les cartes sont des feuilles directionnelles : leur bas reste inerte.
          card.nextFocusDownId = card.id
        }
      }
      // Les boutons d'action descendent vers la carte ciblée.
      getActionButtons()?.let { buttons ->
        for (i in 0 until buttons.childCount) {
          val button = buttons.getChildAt(i)
          button.nextFocusDownId = focusedCard.id
          button.nextFocusUpId = R.id.exo_back
        }
      }
    }
    if (top) {
      // Animated only when the strip is already on screen; a first appearance snaps into place.
      setStripOpen(focusStrip, animated = root.visibility == View.VISIBLE)
    } else {
      setStripOpen(false, animated = false)
      // Outside the controller the strip relies on its bottom margin, with no vertical offset.
      root.translationY = 0f
    }
    if (focusStrip) {
      // Stays true until the posted request runs, so focus-loss handlers do not close the strip in
      // between.
      stripFocusPending = true
      container.post {
        container.getChildAt(focusedChildIndex)?.requestFocus()
        stripFocusPending = false
      }
    } else {
      // Sans focus : centrer la carte ciblée suffit.
      val scroll = container.parent as? HorizontalScrollView
      if (scroll != null) {
        container.post {
          val child = container.getChildAt(focusedChildIndex) ?: return@post
          // Example: a 1920 px scroll view and a 300 px card at left 1000 give a scroll of 190.
          // Negative values clamp to 0.
          scroll.scrollTo((child.left - (scroll.width - child.width) / 2).coerceAtLeast(0), 0)
        }
      }
    }
    // Apparition en fondu avec un léger glissement.
    if (root.visibility != View.VISIBLE) {
      val baseline = root.translationY
      root.alpha = 0f
      // The slide starts 14 dp below the current offset and ends on it, keeping any open/peek
      // offset.
      root.translationY = baseline + 14f * density
      root.animate()
        .alpha(1f).translationY(baseline)
        .setDuration(180).setInterpolator(DecelerateInterpolator()).start()
    }
    root.visibility = View.VISIBLE
    zapStripHandler.removeCallbacks(hideZapStrip)
    // Only strips shown outside the controller hide after 3.5 s.
    if (dismiss) zapStripHandler.postDelayed(hideZapStrip, 3_500L)
  }

  /** Rayon de la fenêtre de cartes selon la RAM totale de l'appareil. */
  private fun stripWindowRadius(): Int {
    val ramMb = try {
      val mi = ActivityManager.MemoryInfo()
      (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(mi)
      (mi.totalMem / 1024 / 1024).toInt()
    } catch (_: Exception) { 2048 }
    // Under 2 GB gives 4 (9 cards), under 4 GB gives 6, otherwise 8. A failed lookup counts as
    // 2048 MB, giving 6.
    return if (ramMb < 2048) 4 else if (ramMb < 4096) 6 else 8
  }

  private var streamLoadSeq = 0
  private val zapLoadRunnable = Runnable { if (player != null) loadCurrentChannel() }

  private fun zapRelative(delta: Int) {
    // With a single channel, zapping does nothing and replay stays active.
    if (channels.size < 2) return
    // Changer de chaîne quitte le replay.
    if (replayActive) {
      replayActive = false
      replayTitle = null
      setReplayControlsEnabled(false)
    }
    // Toute requête replay encore en vol arrivera avec un numéro périmé.
    replayRequestSeq++
    var next = (currentIndex + delta) % channels.size
    // Kotlin's % keeps the sign. From 0 with delta -1 over 5 channels, -1 becomes 4.
    if (next < 0) next += channels.size
    // A delta that is a multiple of the channel count lands on the same channel and does not
    // reload.
    if (next == currentIndex) return
    currentIndex = next
    autoOverride = null
    // L'URL lue sera résolue au prochain chargement.
    playingUrl = null
    lastFocusedStripCardIndex = currentIndex
    updateChannelTitle()
    val wasOpen = playerView.isControllerFullyVisible
    showZapStrip(focusStrip = true, dismiss = !wasOpen, top = wasOpen)
    // Debounce de zap : seule la chaîne où l'utilisateur s'arrête est chargée.
    rebufferHandler.removeCallbacks(zapLoadRunnable)
    // Each zap restarts the 250 ms delay, so quick presses load only the last channel.
    rebufferHandler.postDelayed(zapLoadRunnable, 250L)
  }

  private var stripFocusPending = false
  private var lastFocusedStripCardIndex = -1

  private val hideZapStrip = Runnable {
    zapStripRoot?.visibility = View.GONE
  }

  private fun wireActionRow(row: View) {
    row.findViewById<View>(R.id.media3_action_play_pause)?.setOnClickListener {
      player?.let { Util.handlePlayPauseButtonAction(it) }
    }
    val favIcon = row.findViewById<ImageView>(R.id.media3_action_favorite_icon)
    row.findViewById<View>(R.id.media3_action_favorite)?.setOnClickListener {
      if (favIcon != null) toggleFavorite(favIcon)
    }
    refreshFavoriteIcon()
    // Qualité : menu par variante.
    row.findViewById<View>(R.id.media3_action_quality)?.setOnClickListener { showQualityMenu() }
    refreshQualityPill()
    // Pistes audio et sous-titres.
    row.findViewById<View>(R.id.media3_action_tracks)?.setOnClickListener {
      showTracksMenu()
    }

    row.findViewById<View>(R.id.media3_action_replay)?.setOnClickListener { showReplayMenu() }
    row.findViewById<View>(R.id.media3_action_more)?.setOnClickListener { showMoreMenu() }
    val buttons = row.findViewById<ViewGroup>(R.id.media3_action_buttons)
    val caption = row.findViewById<TextView>(R.id.media3_action_caption)
    if (buttons != null && caption != null) {
      actionCaption = TvActionCaption(buttons, caption).also { it.wire() }
    }
  }

  private var actionCaption: TvActionCaption? = null

  private val zapStripHandler = Handler(Looper.getMainLooper())
  private var zapStripRoot: View? = null
  private var actionRow: View? = null

  /** Strip ouverte : remontée, rangée d'actions relevée et atténuée. */
  private var stripOpen = false

  /**
   * Calques Live : la strip de zapping et la rangée d'actions, posées au-dessus
   * du `PlayerView` dans le contenu de l'activité.
   */
  @SuppressLint("SetTextI18n")
  private fun wireCustomChrome() {
    fun label(root: View, id: Int, labelKey: String, fallback: String) {
      root.findViewById<View>(id)?.contentDescription = Media3Labels.get(labelKey, fallback)
    }

    // Masque les éléments du contrôleur que la rangée d'actions remplace.
    val content = findViewById<FrameLayout>(android.R.id.content)
    playerView.findViewById<View>(R.id.exo_bottom_bar)?.visibility = View.GONE
    playerView.findViewById<View>(R.id.media3_channel_number)?.visibility = View.GONE
    playerView.findViewById<ImageButton>(R.id.exo_back)?.setOnClickListener { finishWithResult() }
    playerView.findViewById<ImageButton>(R.id.exo_subtitle)?.visibility = View.GONE

    // Calque zapping : en bas, pleine largeur.
    zapStripRoot = LayoutInflater.from(this).inflate(R.layout.view_live_zap_strip, content, false).also { strip ->
      val lp = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
      )
      lp.gravity = Gravity.BOTTOM
      // Margin for the standalone strip; showZapStrip sets it to 0 in controller mode.
      lp.bottomMargin = (160 * resources.displayMetrics.density).toInt()
      strip.visibility = View.GONE
      content.addView(strip, lp)
    }

    // Rangée d'actions, centrée en bas.
    actionRow = LayoutInflater.from(this).inflate(R.layout.view_live_action_row, content, false).also { row ->
      label(row, R.id.media3_action_tracks, "audioAndSubtitles", "Audio et sous-titres")
      label(row, R.id.media3_action_quality, "quality", "Qualité")
      label(row, R.id.media3_action_favorite, "favorite", "Favori")
      label(row, R.id.media3_action_replay, "replay", "Replay")
      label(row, R.id.media3_action_more, "more", "Plus")
      label(row, R.id.media3_action_play_pause, "pause", "Pause")
      val lp = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
      )
      lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      lp.bottomMargin = (80 * resources.displayMetrics.density).toInt()
      row.visibility = View.GONE
      content.addView(row, lp)
    }
    // Wired after both overlays are added to the content, since the focus links look up their
    // buttons.
    wireActionRow(actionRow!!)
    updateActionRowFocusLinks()
  }

  /** Réaffiche le contrôleur puis rend le focus au bouton « Plus ». */
  private fun restoreFocusToMore() {
    playerView.showController()
    playerView.post { findViewById<View>(R.id.media3_action_more)?.requestFocus() }
  }

  /** Liens de focus entre le contrôleur et la rangée d'actions. */
  private fun updateActionRowFocusLinks() {
    val firstActionId = firstActionButtonId()
    // Down from Back reaches the first visible action, which changes with replay mode.
    playerView.findViewById<View>(R.id.exo_back)?.nextFocusDownId = firstActionId
    getActionButtons()?.let { buttons ->
      for (i in 0 until buttons.childCount) {
        buttons.getChildAt(i).nextFocusUpId = R.id.exo_back
      }
      // Pointing left at itself makes the first button a left edge, so focus cannot leave the row
      // sideways.
      buttons.findViewById<View>(R.id.media3_action_play_pause)?.nextFocusLeftId =
        R.id.media3_action_play_pause
      buttons.findViewById<View>(R.id.media3_action_tracks)?.nextFocusLeftId =
        if (replayActive) View.NO_ID else R.id.media3_action_tracks
    }
  }

  private fun setReplayControlsEnabled(enabled: Boolean) {
    playerView.setShowFastForwardButton(enabled)
    playerView.setShowRewindButton(enabled)
    val playPauseButton = actionRow?.findViewById<View>(R.id.media3_action_play_pause)
    // Focus moves off play/pause before it is hidden; otherwise it would stay on a GONE view.
    if (!enabled && playPauseButton?.isFocused == true) {
      actionRow?.findViewById<View>(R.id.media3_action_tracks)?.requestFocus()
    }
    playPauseButton?.visibility = if (enabled) View.VISIBLE else View.GONE
    updatePlayButton()
    updateActionRowFocusLinks()
  }

  private fun updateChannelTitle() {
    val channel = channels[currentIndex]
    playerView.findViewById<TextView>(R.id.media3_channel_info)?.text = channel.name
    refreshFavoriteIcon()
    refreshQualityPill()
    // Étiquette de qualité fournie par Dart.
    playerView.findViewById<TextView>(R.id.media3_quality_label)?.let { tag ->
      val q = channel.qualityLabel
      if (!q.isNullOrBlank()) {
        tag.text = q
        tag.visibility = View.VISIBLE
      } else {
        tag.visibility = View.GONE
      }
    }
    refreshEpgFromCurrent()
    // Rafraîchit l'EPG toutes les 30 s.
    epgRefreshHandler.removeCallbacks(epgRefreshTick)
    epgRefreshHandler.postDelayed(epgRefreshTick, 30_000L)
    // Example: the third of twelve channels reads "● LIVE  ·  Ch 03 / 12"; the first 6 characters
    // are styled.
    playerView.findViewById<TextView>(R.id.media3_channel_number)?.let { number ->
      val text = SpannableString(String.format("● LIVE  ·  Ch %02d / %d", currentIndex + 1, channels.size))
      // « ● LIVE » en couleur et en gras.
      text.setSpan(ForegroundColorSpan(getColor(R.color.live_badge)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      text.setSpan(StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      number.text = text
      number.visibility = View.VISIBLE
    }
  }

  /** Bandeau EPG : Now/Next en direct, position de lecture en replay. */
  private fun refreshEpgFromCurrent() {
    val entry = channels.getOrNull(currentIndex) ?: return
    val strip = playerView.findViewById<View>(R.id.media3_live_epg) ?: return
    val titleView = playerView.findViewById<TextView>(R.id.media3_live_epg_title)
    val metaView = playerView.findViewById<TextView>(R.id.media3_live_epg_meta)
    val progressView = playerView.findViewById<ProgressBar>(R.id.media3_live_epg_progress)
    if (replayActive) {
      // Minutes are not wrapped into hours: 3 725 000 ms shows "62:05".
      val formatElapsed = { ms: Long ->
        val s = ms / 1000
        "%d:%02d".format(s / 60, s % 60)
      }
      strip.visibility = View.VISIBLE
      titleView?.text = replayTitle.orEmpty()
      val p = player
      if (p != null && p.duration > 0L) {
        metaView?.text =
          "${formatElapsed(p.currentPosition)} / ${formatElapsed(p.duration)}"
        // Progress is the percentage of the recording duration, e.g. 30 min into 60 gives 50.
        progressView?.progress = (p.currentPosition * 100L / p.duration.coerceAtLeast(1L)).toInt()
      } else {
        metaView?.text = ""
        progressView?.progress = 0
      }
      return
    }
    val title = entry.epgNowTitle
    val start = entry.epgNowStartMs
    val end = entry.epgNowEndMs
    // The banner needs a title and a positive time range; otherwise it is hidden.
    if (title.isNullOrBlank() || start == null || end == null || end <= start) {
      strip.visibility = View.GONE
      return
    }
    strip.visibility = View.VISIBLE
    val next = entry.epgNextTitle?.takeIf { it.isNotBlank() }?.let { "  ›  $it" } ?: ""
    titleView?.text = "$title$next"
    // Motif « 19:40 – 21:10 » (fuseau local).
    val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    // Times use the device's default locale and time zone.
    metaView?.text = "${fmt.format(Date(start))} – ${fmt.format(Date(end))}"
    val now = System.currentTimeMillis()
    // The range is at least 1 ms, and elapsed time is clamped to it, so progress stays between 0
    // and 100.
    val total = (end - start).coerceAtLeast(1L)
    progressView?.progress =
      ((now - start).coerceIn(0L, total) * 100L / total).toInt()
  }

  /**
   * Menu veille : met la lecture en pause à l'échéance, sans fermer le flux.
   */
  private fun showSleepMenu() {
    // A timer counts as active only while its end time is still in the future.
    val active = sleepTimerEndAt > System.currentTimeMillis()
    playerView.hideController()
    // Ligne « N minutes » du menu veille.
    fun mins(minutes: Int) = TvSideMenu.Item(
      label = "$minutes ${Media3Labels.get("minutesUnit", "minutes")}",
      selected = active && sleepChoiceMinutes == minutes,
      action = { startSleepTimer(minutes) },
    )
    TvSideMenu.show(
      activity = this,
      title = Media3Labels.get("sleepMenuTitle", "Mise en veille"),
      subtitle = Media3Labels.get("sleepStop", "Arrêter la lecture"),
      items = listOf(
        TvSideMenu.Item(
          label = Media3Labels.get("sleepDisable", "Désactiver"),
          selected = !active,
          action = { cancelSleepTimer() },
        ),
        mins(15),
        mins(30),
        mins(60),
        mins(90),
      ),
      returnFocus = { restoreFocusToMore() },
      mark = TvSideMenu.Mark.RADIO,
      parent = { showMoreMenu() },
    )
  }

  private fun startSleepTimer(minutes: Int) {
    // The previous timer is removed first, so only one trigger is ever pending.
    rebufferHandler.removeCallbacks(sleepTriggerRunnable)
    sleepChoiceMinutes = minutes
    // Example: 30 minutes gives an end time 1 800 000 ms from now.
    sleepTimerEndAt = System.currentTimeMillis() + minutes * 60_000L
    rebufferHandler.postDelayed(sleepTriggerRunnable, minutes * 60_000L)
  }

  private fun cancelSleepTimer() {
    rebufferHandler.removeCallbacks(sleepTriggerRunnable)
    sleepChoiceMinutes = 0
    sleepTimerEndAt = 0L
  }

  private fun triggerSleep() {
    // Does nothing once the timer has been cancelled (end time 0).
    if (sleepTimerEndAt > 0L) {
      sleepTimerEndAt = 0L
      sleepChoiceMinutes = 0
      sleepTriggered = true
      player?.playWhenReady = false
    }
  }

  /** Menu « Plus » : infos de la chaîne et veille. */
  private fun showMoreMenu() {
    val entry = channels[currentIndex]
    // Integer division plus one rounds up: 14 min 30 s remaining shows 15.
    val sleepLabel = if (sleepTimerEndAt > System.currentTimeMillis()) {
      "${((sleepTimerEndAt - System.currentTimeMillis()) / 60_000L).toInt() + 1} " +
        Media3Labels.get("minutesUnit", "minutes")
    } else Media3Labels.get("sleepOff", "Désactivée")
    playerView.hideController()
    TvSideMenu.show(
      activity = this,
      title = Media3Labels.get("more", "Plus"),
      subtitle = entry.name,
      items = buildList {
        add(
          TvSideMenu.Item(
            label = Media3Labels.get("info", "Info"),
            trailing = Media3Labels.format(
              "channelOf",
              "Chaîne {n} / {total}",
              Pair("n", currentIndex + 1),
              Pair("total", channels.size),
            ),
            isAction = true,
            action = { showChannelInfo() },
          ),
        )
        add(
          TvSideMenu.Item(
            label = Media3Labels.get("sleep", "Veille"),
            trailing = sleepLabel,
            isAction = true,
            action = { showSleepMenu() },
          ),
        )
      },
      returnFocus = { restoreFocusToMore() },
    )
  }

  /** Menu Qualité : Auto puis chaque variante de la chaîne. */
  private fun showQualityMenu() {
    val entry = channels[currentIndex]
    val variants = entry.variants
    // The menu opens only when there are at least two variants, matching the pill visibility.
    if (variants.size <= 1) return
    val autoLabel = Media3Labels.get("qualityAuto", "Auto")
    val autoSelected = entry.selectedVariantUrl == null
    playerView.hideController()
    val items = ArrayList<TvSideMenu.Item>(variants.size + 1)
    // En Auto, le cran réellement lu s'affiche à côté du libellé.
    val playingQuality = if (autoSelected) playingVariant(entry)?.quality?.takeIf { it.isNotBlank() } else null
    items.add(
      TvSideMenu.Item(
        label = if (playingQuality != null) "$autoLabel · $playingQuality" else autoLabel,
        selected = autoSelected,
        action = {
          if (!autoSelected) {
            // Returning to Auto reloads only if a manual choice was active, but the choice is
            // always reported, with -1 as the stream id.
            entry.selectedVariantUrl = null
            autoOverride = null
            loadCurrentChannel()
            updateQualityLabel()
          }
          Media3ResultChannel.notifyLiveQualityChosen(entry.streamId, -1, LIVE_QUALITY_AUTO)
        },
        trailing = Media3Labels.get("qualityAutoHint", "S'adapte à ta connexion"),
      ),
    )
    for (variant in variants) {
      items.add(
        TvSideMenu.Item(
          label = variant.quality.ifBlank { autoLabel },
          selected = !autoSelected && variant.url == entry.selectedVariantUrl,
          action = { selectQualityVariant(this, entry, variant.url, variant.quality, variant.streamId) },
        ),
      )
    }
    TvSideMenu.show(
      activity = this,
      title = Media3Labels.get("quality", "Qualité"),
      subtitle = entry.name,
      items = items,
      returnFocus = {
        playerView.showController()
        playerView.post { findViewById<View>(R.id.media3_action_quality)?.requestFocus() }
      },
      mark = TvSideMenu.Mark.RADIO,
    )
  }

  private fun updateQualityLabel() {
    val entry = channels[currentIndex]
    val view = findViewById<View>(R.id.media3_action_quality) ?: return
    val autoLabel = Media3Labels.get("qualityAuto", "Auto")
    // Choix manuel : sa qualité seule ; sinon « Auto · cran lu ».
    val selectedQuality = entry.selectedVariantUrl?.let { selected ->
      entry.variants.firstOrNull { it.url == selected }?.quality?.takeIf(String::isNotBlank)
    }
    // A manual choice shows its own quality. Otherwise the quality actually playing is shown after
    // "Auto", or "Auto" alone.
    val label = selectedQuality
      ?: playingVariant(entry)?.quality?.takeIf(String::isNotBlank)?.let { "$autoLabel · $it" }
      ?: autoLabel
    view.contentDescription = "${Media3Labels.get("quality", "Qualité")} · $label"
    actionCaption?.refresh(view)
  }

  private fun updateReplayBadge() {
    val tag = playerView.findViewById<TextView>(R.id.media3_quality_label) ?: return
    if (replayActive) {
      tag.text = Media3Labels.get("replay", "Replay").uppercase()
      tag.visibility = View.VISIBLE
    } else {
      val q = channels[currentIndex].qualityLabel
      if (!q.isNullOrBlank()) {
        tag.text = q
        tag.visibility = View.VISIBLE
      } else {
        tag.visibility = View.GONE
      }
    }
  }

  /** Menu à onglets [Sous-titres | Audio] (lu depuis `currentTracks`). */
  private fun showTracksMenu(initialTab: Int = 0) {
    val exo = player ?: return
    val tracks = exo.currentTracks
    val audioGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO && it.length > 0 }
    val textGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT && it.length > 0 }
    val none = Media3Labels.get("noAlternateTrack", "Aucune piste alternative")

    val audioItems = ArrayList<TvSideMenu.Item>()
    for (group in audioGroups) {
      for (i in 0 until group.length) {
        // Unsupported tracks are never listed.
        if (!group.isTrackSupported(i)) continue
        val format = group.getTrackFormat(i)
        val label = TrackLabels.audio(format, i, Media3Labels.get("audio", "Audio"))
        val selected = group.isTrackSelected(i)
        audioItems.add(
          TvSideMenu.Item(
            label = label.title,
            trailing = label.detail,
            selected = selected,
            action = {
              exo.trackSelectionParameters = exo.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                .build()
            },
          ),
        )
      }
    }
    if (audioItems.isEmpty()) audioItems.add(TvSideMenu.Item(none))

    val subtitleItems = ArrayList<TvSideMenu.Item>()
    if (textGroups.isNotEmpty()) {
      // "Off" is marked when text is disabled or when no text track is currently selected.
      val disabled = exo.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
      val anyEnabled = textGroups.any { group ->
        (0 until group.length).any { i -> group.isTrackSelected(i) }
      }
      // Off — selected when tracks are disabled or when none is enabled.
      subtitleItems.add(
        TvSideMenu.Item(
          label = Media3Labels.get("subtitlesOff", "Désactivés"),
          selected = disabled || !anyEnabled,
          action = {
            exo.trackSelectionParameters = exo.trackSelectionParameters
              .buildUpon()
              .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
              .build()
          },
        ),
      )
      for (group in textGroups) {
        for (i in 0 until group.length) {
          if (!group.isTrackSupported(i)) continue
          val format = group.getTrackFormat(i)
          val label = TrackLabels.text(format, i, Media3Labels.get("subtitles", "Sous-titres"))
          val selected = group.isTrackSelected(i)
          subtitleItems.add(
            TvSideMenu.Item(
              label = label.title,
              trailing = label.detail,
              selected = selected,
              action = {
                exo.trackSelectionParameters = exo.trackSelectionParameters
                  .buildUpon()
                  .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                  .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                  .build()
              },
            ),
          )
        }
      }
    }
    if (subtitleItems.isEmpty()) subtitleItems.add(TvSideMenu.Item(none))

    // Le menu latéral remplace le contrôleur.
    playerView.hideController()
    TvSideMenu.showTabs(
      activity = this,
      title = Media3Labels.get("audioAndSubtitles", "Audio et sous-titres"),
      tabs = listOf(
        TvSideMenu.Tab(Media3Labels.get("subtitles", "Sous-titres"), subtitleItems),
        TvSideMenu.Tab(Media3Labels.get("audio", "Audio"), audioItems),
      ),
      initialTab = initialTab,
      returnFocus = {
        playerView.showController()
        playerView.post { findViewById<View>(R.id.media3_action_tracks)?.requestFocus() }
      },
      subtitle = channels[currentIndex].name,
    )
  }

  /** Feuille d'info de la chaîne courante. */
  private fun showChannelInfo() {
    val entry = channels[currentIndex]
    playerView.hideController()
    TvSideMenu.show(
      activity = this,
      title = Media3Labels.format(
        "channelOf",
        "Chaîne {n} / {total}",
        Pair("n", currentIndex + 1),
        Pair("total", channels.size),
      ),
      subtitle = entry.name,
      items = listOf(
        TvSideMenu.Item(label = "Stream ID · ${entry.streamId}"),
        TvSideMenu.Item(
          label = Media3Labels.get("quality", "Qualité") +
            " · " + (entry.qualityLabel ?: Media3Labels.get("qualityAuto", "Auto")),
        ),
        TvSideMenu.Item(label = Media3Labels.get("close", "Fermer"), action = {}, isAction = true),
      ),
      returnFocus = { restoreFocusToMore() },
      parent = { showMoreMenu() },
    )
  }

  /** Menu Replay : programmes passés fournis par Dart ; une réponse après fermeture est ignorée. */
  private fun showReplayMenu() {
    val entry = channels[currentIndex]
    playerView.hideController()
    // The callback may arrive after the activity is closing and is dropped then.
    Media3ResultChannel.requestPastEpg(entry.streamId) { programs -> showPastPrograms(entry, programs) }
  }

  /** Programmes passés reçus de Dart pour [entry] (réponse de [showReplayMenu]). */
  private fun showPastPrograms(entry: ChannelEntry, programs: List<*>) {
      if (isFinishing || isDestroyed) return
      val items = buildList {
        if (replayActive) {
          add(TvSideMenu.Item(Media3Labels.get("backToLive", "Retour au direct"),
            action = { exitReplay() }, isAction = true))
        }
        if (programs.isEmpty() && !replayActive) {
          add(TvSideMenu.Item(Media3Labels.get("noProgram", "Aucun programme disponible")))
        }
        // Programs missing a title, start or duration are skipped; the time label is optional.
        for (program in programs.filterIsInstance<Map<*, *>>()) {
          val title = program["title"] as? String ?: continue
          val timeLabel = program["timeLabel"] as? String ?: ""
          val startDate = program["start"] as? String ?: continue
          val durationMin = (program["durationMin"] as? Number)?.toInt() ?: continue
          add(TvSideMenu.Item(
            label = if (timeLabel.isEmpty()) title else "$timeLabel  $title",
            selected = replayActive && replayTitle == title,
            action = { playReplay(entry.streamId, title, startDate, durationMin) },
          ))
        }
      }
      TvSideMenu.show(
        activity = this,
        title = Media3Labels.get("replay", "Replay"),
        subtitle = entry.name,
        items = items,
        returnFocus = {
          playerView.showController()
          playerView.post { findViewById<View>(R.id.media3_action_replay)?.requestFocus() }
        },
      )
    }

  /** Lit le programme choisi via l'URL de timeshift fournie par Dart ; une réponse périmée est écartée. */
  private fun playReplay(streamId: Int, title: String, startDate: String, durationMin: Int) {
    // Only the latest request is applied: zapRelative and exitReplay also increase the counter, so
    // earlier answers are ignored.
    val requestSeq = ++replayRequestSeq
    Media3ResultChannel.requestTimeshiftUrl(streamId, startDate, durationMin) { url ->
      if (isFinishing || isDestroyed || requestSeq != replayRequestSeq) return@requestTimeshiftUrl
      if (url == null) {
        Toast.makeText(
          this,
          Media3Labels.get("replayUnavailable", "Replay indisponible"),
          Toast.LENGTH_SHORT,
        ).show()
        return@requestTimeshiftUrl
      }
      // No replay state changes if the player is gone.
      val exo = player ?: return@requestTimeshiftUrl
      replayActive = true
      replayTitle = title
      val mediaSource = DefaultMediaSourceFactory(this)
        .setDataSourceFactory(zapDataSourceFactory)
        .createMediaSource(MediaItem.Builder().setUri(url).build())
      connectionGate.nextGeneration()
      exo.setMediaSource(mediaSource)
      exo.prepare()
      exo.playWhenReady = true
      // Controls and badge change only after the replay source is attached.
      setReplayControlsEnabled(true)
      updateReplayBadge()
      refreshEpgFromCurrent()
    }
  }

  /** Retour au direct (même chaîne). */
  private fun exitReplay() {
    if (!replayActive) return
    replayActive = false
    replayTitle = null
    // Invalidates any replay request still in flight, so it cannot reopen replay.
    replayRequestSeq++
    setReplayControlsEnabled(false)
    // Reloads the same channel with the same URL rules as a normal load.
    loadCurrentChannel()
    updateReplayBadge()
    refreshEpgFromCurrent()
  }

  private fun updatePlayButton() {
    val exoPlayer = player ?: return
    val showPlay = Util.shouldShowPlayButton(exoPlayer)
    actionRow?.findViewById<ImageView>(R.id.media3_action_play_icon)?.setImageResource(
      if (showPlay) R.drawable.live_play else R.drawable.live_pause,
    )
    actionRow?.findViewById<View>(R.id.media3_action_play_pause)?.let { button ->
      button.contentDescription =
        if (showPlay) Media3Labels.get("play", "Lecture") else Media3Labels.get("pause", "Pause")
      actionCaption?.refresh(button)
    }
  }

  override fun onResume() {
    super.onResume()
    // Pas de reprise automatique après une mise en veille.
    if (!sleepTriggered) player?.playWhenReady = true
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (TvSideMenu.isOpen()) {
      // Back closes only the side menu.
      if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
        TvSideMenu.back()
        return true
      }
      // Les touches de zap sont ignorées tant que le menu est ouvert.
      if (event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
        event.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN ||
        event.keyCode == KeyEvent.KEYCODE_PAGE_UP ||
        event.keyCode == KeyEvent.KEYCODE_PAGE_DOWN
      ) return true
      return super.dispatchKeyEvent(event)
    }
    // Until the first READY or error, every key except Back is swallowed.
    if (!playerReady && event.keyCode != KeyEvent.KEYCODE_BACK) return true
    if (event.keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.action == KeyEvent.ACTION_DOWN && stripOpen) {
        if (playerView.isControllerFullyVisible) {
          // Activity handles Back on key-up, so the matching up event is consumed and does not
          // reach onBackPressed.
          swallowBackUp = true
          focusActionRow()
          return true
        }
      }
      if (event.action == KeyEvent.ACTION_UP && swallowBackUp) {
        swallowBackUp = false
        return true
      }
    }
    // Down with the controller hidden opens it and sends focus to the strip rather than the action
    // row.
    if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      if (!playerView.isControllerFullyVisible) {
        openOverlayFocusStrip = true
        playerView.showController()
        return true
      }
    }
    // Page and channel keys zap by one in both directions and wrap around the list.
    if (event.action == KeyEvent.ACTION_DOWN) {
      when (event.keyCode) {
        KeyEvent.KEYCODE_PAGE_UP -> { zapRelative(-1); return true }
        KeyEvent.KEYCODE_PAGE_DOWN -> { zapRelative(1); return true }
        KeyEvent.KEYCODE_CHANNEL_UP -> { zapRelative(-1); return true }
        KeyEvent.KEYCODE_CHANNEL_DOWN -> { zapRelative(1); return true }
      }
    }
    return super.dispatchKeyEvent(event)
  }

  /** Avale le relâchement de Retour après un Retour déjà consommé. */
  private var swallowBackUp = false

  override fun onBackPressed() {
    // Retour : masque d'abord le contrôleur.
    if (playerView.isControllerFullyVisible) {
      playerView.hideController()
      return
    }
    // Retour en mode replay → retour au direct d'abord.
    if (replayActive) { exitReplay(); return }
    // Synchro des favoris vers Dart puis fermeture.
    finishWithResult()
  }

  override fun onPause() {
    super.onPause()
    // Pausing here is paired with onResume, which resumes unless sleep paused playback.
    player?.playWhenReady = false
  }

  override fun onDestroy() {
    // Side menu and media session are released before the activity is torn down.
    TvSideMenu.dismissIfOwnedBy(this)
    releaseMediaSession()
    super.onDestroy()
    // Filet pour toute fermeture qui n'est pas passée par `finishWithResult`.
    notifyClosedOnce()
    // These handlers run on the main looper and can outlive the activity, so every pending
    // runnable is removed.
    zapStripHandler.removeCallbacks(hideZapStrip)
    epgRefreshHandler.removeCallbacks(epgRefreshTick)
    rebufferHandler.removeCallbacks(showRebufferRunnable)
    rebufferHandler.removeCallbacks(zapLoadRunnable)
    rebufferHandler.removeCallbacks(sleepTriggerRunnable)
    rebufferHandler.removeCallbacks(autoQualityMonitor)
    player?.let { exo ->
      playerListener?.let { exo.removeListener(it) }
      // The surface is detached before release so the player no longer renders into this view.
      exo.clearVideoSurface()
      exo.release()
    }
    playerListener = null
    player = null
    playerView.player = null
  }
}
