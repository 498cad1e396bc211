/*
 * Data holder pairing a title with its list of content strings.
 */
package qsbk.app.ovo.voice

import androidx.annotation.Keep

@Keep
data class Sentences(val title: String, val contents: List<String>)
