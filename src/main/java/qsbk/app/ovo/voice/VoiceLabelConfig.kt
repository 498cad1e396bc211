/*
 * Data holder for two tip texts plus one Sentences group.
 */
package qsbk.app.ovo.voice

import androidx.annotation.Keep

@Keep
data class VoiceLabelConfig(val start_tips: String, val empty_tips: String, val sentences: Sentences)
