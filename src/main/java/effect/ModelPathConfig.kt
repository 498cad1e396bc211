/*
 * Builds each effect resource path by string concatenation onto the beauty bundle path, recomputed
 * on every read, so a change to that path shows up at once. No separator is added between the
 * parts: a bundle path "/b/" gives "/b/resource/", and the license path becomes
 * "/b/resource/license/effect.license".
 */
package effect

import android.content.Context
import app.common.CachePaths

/**
 * Paths of the effect resources, all under the unzipped resource folder in the beauty bundle
 * path.
 */
object ModelPathConfig {

    @JvmStatic
    val resourcePath: String
        get() = CachePaths.getBeautyBundlePath() + "resource/"

    @JvmStatic
    val licensePath: String
        get() = resourcePath + "license/effect.license"

    @JvmStatic
    val modelDir: String
        get() = resourcePath + "model/"

    @JvmStatic
    val filterResource: String
        get() = resourcePath + "filter/"

    @JvmStatic
    val composeMakeupPath: String
        get() = resourcePath + "composer/"

    @JvmStatic
    val vapPath: String
        get() = resourcePath + "vap/"

    @JvmStatic
    fun getLicensePath(context: Context?): String = licensePath

    /**
     * The composer folder, ending with "/", that node names are appended to.
     */
    @JvmStatic
    fun getComposePath(): String = composeMakeupPath

    /**
     * animRes is appended as is; for example, "a.mp4" gives vapPath followed by "a.mp4".
     */
    @JvmStatic
    fun getVapPath(animRes: String): String = vapPath + animRes
}
