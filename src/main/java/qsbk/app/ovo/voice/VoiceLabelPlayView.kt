/*
 * A horizontal row shows a voice clip's duration, a play or pause icon and a ripple animation,
 * starts or stops playback through OvoVoiceController, and restyles itself from player callbacks.
 * bindVoice stores the clip, then in a posted block picks a mode from isPlaying(), which asks the
 * controller whether this clip's path and position are the active ones. switchMode is the one
 * place that changes visibility, icons and colors. The VoicePlayer.Callback methods move only
 * between the ovo-page modes (3 to 5) or between the user-page modes (1 and 2), never across page
 * styles. The ripple comes from a lazily built Fresco controller whose PlayAnimListener starts it
 * only while playing, and reset stops it on stop and detach.
 */
package qsbk.app.ovo.voice

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import util.NameUtil
import util.stopAndGoToStart

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

import player.VoicePlayer

import model.VoiceData

import app.stats.StatServiceHelper

import qsbk.app.core.ext.ViewExt
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.ovo.R

import app.common.Logger

/**
 * 音频标签播放视图，[qsbk.app.ovo.R.layout.layout_voice_label_play_view]
 *
 */
class VoiceLabelPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), VoicePlayer.Callback {
    /**
     * Clip from the last bindVoice; while it is null, clicks and auto-play do nothing because
     * playVoice ignores null.
     */
    private var voiceData: VoiceData? = null
    private val vh: ViewHelper by lazy { ViewHelper.of(this) }
    /**
     * Animated ripple driven by the controller below; it is visible only in the two playing modes
     * and the completed mode.
     */
    private val voiceRippleView: SimpleDraweeView by lazy {
        vh.getView(R.id.iv_voice_ripple) as SimpleDraweeView
    }
    /**
     * Static ripple background, visible in every mode; only its image changes between the white,
     * light and deep variants.
     */
    private val ivVoiceRippleBg: ImageView by lazy {
        vh.getView(R.id.iv_voice_ripple_bg) as ImageView
    }
    /**
     * Stays MODE_DEFAULT until the posted block in bindVoice runs, so onPlay, onStop and
     * onComplete match no branch before then.
     */
    private var mode: Int = MODE_DEFAULT
    /**
     * A single instance, so removeCallbacks can cancel a pending auto-play; it reads voiceData
     * when it runs, not when it is scheduled.
     */
    private val autoPlayVoiceRunnable by lazy { Runnable { playVoice(voiceData) } }
    /**
     * Built once on first access, which comes from playVoiceWebpAnim after switchMode has stored
     * the new mode, so the colour is fixed by that first playing mode. For example, a first access
     * in MODE_USER_PAGE_PLAYING picks the white animation for the life of the view.
     */
    private val controller: AbstractDraweeController<*, *> by lazy {
        val animRes = if (mode == MODE_OVO_NORMAL || mode == MODE_OVO_PLAYING || mode == MODE_OVO_COMPLETED) {
            R.raw.voice_play_purple_anim
        } else {
            R.raw.voice_play_white_anim
        }
        Fresco.newDraweeControllerBuilder()
            .setAutoPlayAnimations(false)
            .setImageRequest(
                ImageRequestBuilder.newBuilderWithResourceId(animRes)
                    .build()
            )
            .setOldController(voiceRippleView.controller)
            .setControllerListener(PlayAnimListener(this, "res://raw/${animRes}"))
            .build()
    }

    /**
     * Inflates the layout into this view itself, and a click anywhere on the row toggles playback.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        vh.clear()
        LayoutInflater.from(context).inflate(R.layout.layout_voice_label_play_view, this, true)
        setOnClickListener { clickPlay() }
    }

    /**
     * [isOvoPage]= true则按交友页样式显示,false则按个人主页样式显示[userPageNormal]
     */
    fun bindVoice(voiceData: VoiceData, isOvoPage: Boolean = true): VoiceLabelPlayView {
        this.voiceData = voiceData
        // The position doubles as the view tag, which every log line prints.
        this.tag = voiceData.position
        vh.setText(R.id.tv_voice_duration, formatSecond(voiceData.duration))
        // The mode is chosen on a later main-thread turn; until then mode keeps its previous
        // value.
        post {
            val voiceController = OvoVoiceController.of(this)
            if (isOvoPage) {
                Logger.d(
                    TAG,
                    "[bindVoice-${tag}-交友页]isPlaying=${this.isPlaying()}, data=${voiceData}, old_data=${voiceController?.lastVoiceData}"
                )
                if (isPlaying()) {
                    ovoPlaying()
                } else {
                    ovoNormal()
                }
            } else {
                Logger.d(
                    TAG,
                    "[bindVoice-${tag}-交友页]isPlaying=${this.isPlaying()},isUserPageVoicePlay=${voiceController?.isUserPageVoicePlayed}(为true不会自动播放), data=${voiceData}, old_data=${voiceController?.lastVoiceData}"
                )
                if (isPlaying()) {
                    userPagePlaying()
                } else {
                    userPageNormal()
                    // A null controller also counts as not yet played, so the one-second auto-play
                    // is scheduled in that case too.
                    if (voiceController?.isUserPageVoicePlayed != true) {
                        // Cancels an earlier pending auto-play, so binding again within the delay
                        // leaves only one scheduled play.
                        removeCallbacks(autoPlayVoiceRunnable)
                        postDelayed(autoPlayVoiceRunnable, 1000)
                    }
                }
            }
        }
        return this
    }

    /**
     * These wrappers only call switchMode and return this for chaining.
     */
    private fun ovoNormal(): VoiceLabelPlayView {
        switchMode(MODE_OVO_NORMAL)
        return this
    }

    private fun ovoPlaying(): VoiceLabelPlayView {
        switchMode(MODE_OVO_PLAYING)
        return this
    }

    private fun ovoCompleted(): VoiceLabelPlayView {
        switchMode(MODE_OVO_COMPLETED)
        return this
    }

    private fun userPageNormal(): VoiceLabelPlayView {
        switchMode(MODE_USER_PAGE_NORMAL)
        return this
    }

    private fun userPagePlaying(): VoiceLabelPlayView {
        switchMode(MODE_USER_PAGE_PLAYING)
        return this
    }

    /**
     * Hands the clip to the controller with this view as the callback; the UI changes later, in
     * onPlay, not here.
     */
    private fun playVoice(data: VoiceData?) {
        if (data != null) {
            Logger.d(
                TAG,
                "[${NameUtil.name(this)}-${this.tag}-playVoice] data=${data}, isPlaying=${this.isPlaying()}, callback=${System.identityHashCode(this)}"
            )
            val voiceController = OvoVoiceController.of(this)
            voiceController?.play(data, this)
        }
    }

    /**
     * When the clip is not playing, the current animation is stopped before the shared controller
     * is installed; starting it is left to PlayAnimListener.
     */
    private fun playVoiceWebpAnim() {
        if (!isPlaying()) {
            voiceRippleView.controller?.animatable?.stop()
        }
        voiceRippleView.setController(controller)
    }

    /**
     * Stops playback if this clip is playing; otherwise it requests play and logs a click event
     * tagged with the page taken from the current mode. In MODE_DEFAULT no event is sent.
     */
    private fun clickPlay() {
        if (isPlaying()) {
            Logger.w(
                TAG,
                "[${NameUtil.name(this)}-${tag}-clickPlay]stop voiceData=${voiceData},isPlaying=${this.isPlaying()}"
            )
            val voiceController = OvoVoiceController.of(this)
            voiceController?.stopVoicePlay()
        } else {
            playVoice(voiceData)
            when (mode) {
                MODE_USER_PAGE_NORMAL, MODE_USER_PAGE_PLAYING -> {
                    StatServiceHelper.onEvent(
                        "mobile_anchor_audio_click",
                        "audio_entrance",
                        "个人主页"
                    )
                }
                MODE_OVO_NORMAL, MODE_OVO_PLAYING, MODE_OVO_COMPLETED -> {
                    StatServiceHelper.onEvent(
                        "mobile_anchor_audio_click",
                        "audio_entrance",
                        "1V1交友页"
                    )
                }
            }
        }
    }

    /**
     * Restores the playing style after reattach, since onDetachedFromWindow reset the ripple. Any
     * ovo mode, even completed, becomes MODE_OVO_PLAYING.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isPlaying()) {
            Logger.d(
                TAG,
                "[${NameUtil.name(this)}-${tag}-onAttachedToWindow]animatable.start() isSelected=${isSelected},isPlaying=${isPlaying()}, $voiceData"
            )
            when (mode) {
                MODE_OVO_NORMAL, MODE_OVO_PLAYING, MODE_OVO_COMPLETED -> {
                    ovoPlaying()
                }
                MODE_USER_PAGE_NORMAL, MODE_USER_PAGE_PLAYING -> {
                    userPagePlaying()
                }
            }
        }
    }

    /**
     * Stops the animation and cancels a pending auto-play, so a detached view starts no playback;
     * mode is left as it was, and onAttachedToWindow relies on that.
     */
    override fun onDetachedFromWindow() {
        reset()
        removeCallbacks(autoPlayVoiceRunnable)
        Logger.w(
            TAG,
            "[${NameUtil.name(this)}-${tag}-onDetachedFromWindow]animatable.stopAndGoToStart() isSelected=${isSelected},$voiceData"
        )
        super.onDetachedFromWindow()
    }

    /**
     * Clears selection, calls stopAndGoToStart on the ripple animation, hides the ripple and shows
     * the background; mode is not changed.
     */
    private fun reset() {
        this.isSelected = false
        (voiceRippleView.controller?.animatable)?.stopAndGoToStart()
        ViewExt.extGone(voiceRippleView)
        ViewExt.extVisible(ivVoiceRippleBg)
    }

    /**
     * The mode is stored first, so playVoiceWebpAnim and the lazy controller see the new value;
     * the duration text is 14sp in every mode.
     */
    private fun switchMode(mode: Int) {
        this.mode = mode
        val ivPlay = vh.getView(R.id.iv_voice_play) as ImageView
        val tvDuration = vh.getView(R.id.tv_voice_duration) as TextView
        when (mode) {
            MODE_USER_PAGE_PLAYING -> {
                Logger.i(
                    TAG,
                    "[${NameUtil.name(this)}-${tag}-switchMode] MODE_USER_PAGE_PLAYING, voiceData=${voiceData},isPlaying=${this.isPlaying()}"
                )
                // The play icon is hidden in both user-page modes; only the ripple shows the
                // state.
                ViewExt.extGone(vh.getView(R.id.iv_voice_play))
                ViewExt.extVisible(voiceRippleView)
                ViewExt.extVisible(ivVoiceRippleBg)?.setImageResource(R.drawable.ic_voice_ripple_white)
                tvDuration.textSize = 14F
                tvDuration.setTextColor(Color.WHITE)
                // Only the two playing modes install the animation controller.
                playVoiceWebpAnim()
            }
            MODE_USER_PAGE_NORMAL -> {
                ViewExt.extGone(vh.getView(R.id.iv_voice_play))
                ViewExt.extGone(voiceRippleView)
                ViewExt.extVisible(ivVoiceRippleBg)?.setImageResource(R.drawable.ic_voice_ripple_white)
                tvDuration.textSize = 14F
                tvDuration.setTextColor(Color.WHITE)
            }
            MODE_OVO_NORMAL -> {
                ViewExt.extVisible(vh.getView(R.id.iv_voice_play))
                ViewExt.extGone(voiceRippleView)
                ViewExt.extVisible(ivPlay)?.setImageResource(R.drawable.ic_voice_play)
                ViewExt.extVisible(ivVoiceRippleBg)?.setImageResource(R.drawable.ic_voice_ripple_light)
                tvDuration.textSize = 14F
                tvDuration.setTextColor(Color.parseColor("#F194FF"))
            }
            MODE_OVO_PLAYING -> {
                Logger.i(
                    TAG,
                    "[${NameUtil.name(this)}-${tag}-switchMode] MODE_OVO_PLAYING,voiceData=${voiceData},isPlaying=${this.isPlaying()}"
                )
                ViewExt.extVisible(vh.getView(R.id.iv_voice_play))
                ViewExt.extVisible(ivPlay)?.setImageResource(R.drawable.ic_voice_pause)
                ViewExt.extVisible(voiceRippleView)
                ViewExt.extVisible(ivVoiceRippleBg)?.setImageResource(R.drawable.ic_voice_ripple_deep)
                tvDuration.textSize = 14F
                tvDuration.setTextColor(Color.parseColor("#E851FF"))
                playVoiceWebpAnim()
            }
            // Looks like playing, with the deep ripple and pause icon, but does not install the
            // controller or touch the animation.
            MODE_OVO_COMPLETED -> {
                Logger.w(
                    TAG,
                    "[${NameUtil.name(this)}-${tag}-switchMode] MODE_OVO_COMPLETED,voiceData=${voiceData},isPlaying=${this.isPlaying()}"
                )
                ViewExt.extVisible(vh.getView(R.id.iv_voice_play))
                ViewExt.extVisible(voiceRippleView)
                ViewExt.extVisible(ivVoiceRippleBg)?.setImageResource(R.drawable.ic_voice_ripple_deep)
                tvDuration.textSize = 14F
                tvDuration.setTextColor(Color.parseColor("#E851FF"))
                ivPlay.setImageResource(R.drawable.ic_voice_pause)
            }
        }
    }

    /**
     * Minutes are written only when non-zero and seconds are not zero-padded: 75 gives 1'15", 65
     * gives 1'5", 45 gives 45".
     */
    private fun formatSecond(second: Int): String {
        val min = second / 60
        val sec = second % 60
        return if (min > 0) {
            "$min'$sec\""
        } else "$sec\""
    }

    /**
     * Reset runs in every mode, then a playing mode falls back to its page's normal mode;
     * completed and normal modes keep their mode but still lose the ripple.
     */
    override fun onStop() {
        super.onStop()
        reset()
        when (mode) {
            MODE_OVO_PLAYING -> {
                ovoNormal()
            }
            MODE_USER_PAGE_PLAYING -> {
                userPageNormal()
            }
        }
        Logger.i(
            TAG,
            "[${NameUtil.name(this)}-${tag}-onStop], voiceData=${voiceData},isPlaying=${this.isPlaying()}"
        )
    }

    /**
     * User page returns to normal and ovo page moves to completed; unlike onStop, reset is not
     * called, so selection and the animation state stay as they were.
     */
    override fun onComplete() {
        super.onComplete()
        when (mode) {
            MODE_USER_PAGE_PLAYING -> {
                userPageNormal()
            }
            MODE_OVO_PLAYING -> {
                ovoCompleted()
            }
        }
        Logger.i(
            TAG,
            "[${NameUtil.name(this)}-${tag}-onComplete], voiceData=${voiceData}, isSelected=${this.isSelected},isPlaying=${this.isPlaying()}"
        )
    }

    /**
     * Every mode of a page style moves to that style's playing mode, which installs the ripple
     * animation; MODE_DEFAULT is ignored.
     */
    override fun onPlay() {
        super.onPlay()
        when (mode) {
            MODE_USER_PAGE_NORMAL, MODE_USER_PAGE_PLAYING -> {
                userPagePlaying()
            }
            MODE_OVO_NORMAL, MODE_OVO_PLAYING, MODE_OVO_COMPLETED -> {
                ovoPlaying()
            }
        }
    }

    override fun onBuffering() {
        super.onBuffering()
    }

    /**
     * True only when a controller is found for this view and it reports this clip's path and
     * position as playing; false when no controller is found.
     */
    fun isPlaying(): Boolean {
        return OvoVoiceController.of(this)?.isPlaying(voiceData?.path, voiceData?.position)
            ?: false
    }

    companion object {
        private const val TAG = "voice"

        /**
         * Mode before the posted block in bindVoice first runs; it matches no branch in the
         * mode-based handlers.
         */
        private const val MODE_DEFAULT = -1

        /**
         * 个人主页-发布的语音未播放
         */
        private const val MODE_USER_PAGE_NORMAL = 1

        /**
         * 个人主页-发布的语音正在播放
         */
        private const val MODE_USER_PAGE_PLAYING = 2

        /**
         * 交友页,默认
         */
        private const val MODE_OVO_NORMAL = 3
        /**
         * Ovo page while playing, and after playback completes.
         */
        private const val MODE_OVO_PLAYING = 4
        private const val MODE_OVO_COMPLETED = 5
    }
}
