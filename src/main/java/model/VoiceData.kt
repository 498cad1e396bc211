package model

/**
 * A voice label: the file, its length in seconds, and its place in the list it is shown in.
 */
data class VoiceData(val path: String?, val duration: Int, val position: Int = 0)
