/*
 * Prepares local effect resources on one daemon background thread. It first unpacks resource.zip
 * from assets into the beauty bundle path, then copies a Remix directory from external storage
 * into the cache root. start() queues this work at most once, guarded by a synchronized, volatile
 * isInit flag. Each step catches and logs its own errors, so a failure in the first does not stop
 * the second.
 */
package app.remix

import android.os.Environment
import android.text.TextUtils
import effect.ModelPathConfig
import app.common.AppInfo
import app.common.AppPrefs
import app.common.AppRuntime
import app.common.CachePaths
import app.common.FileUtils
import app.common.Logger
import app.common.Md5Utils
import app.common.StopWatch
import app.common.ZipUtils
import app.config.AppConfig
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * 处理本地资源
 * 1.解压assets的resource.zip包到指定目录，用于美颜 美妆 滤镜
 * 2.拷贝外部存储的Remix礼物目录到指定目录，用于特效礼物
 * 注：所有操作均在同一个独立线程中执行
 */
object LocalResourceProcessor : Runnable {
    private const val TAG = "LocalResourceProcessor"
    /**
     * AppPrefs keys for the app version code and the zip MD5; both are written only in the unzip
     * completion callback.
     */
    private const val CACHE_HASH_VERSION = "resource_hash_version"
    private const val CACHE_HASH_VALUE = "resource_hash_value"

    /**
     * A single worker thread means run() bodies never overlap.
     */
    private val executor =
        Executors.newSingleThreadExecutor(LocalResourceThreadFactory())

    @Volatile
    private var isInit = false

    /**
     * Besides the given directory, five fixed ModelPathConfig paths must be valid files; one bad
     * path marks the whole resource invalid and forces a fresh extract.
     */
    private fun checkValidateResource(file: File): Boolean {
        var isValidate = file.exists() && file.isDirectory && file.canRead()

        // 检查关键资源文件是否存在
        if (isValidate) {
            isValidate =
                FileUtils.isValidFile(ModelPathConfig.licensePath) &&
                        FileUtils.isValidFile(
                        ModelPathConfig.modelDir
                    ) &&
                        FileUtils.isValidFile(
                        ModelPathConfig.filterResource
                    ) &&
                        FileUtils.isValidFile(
                        ModelPathConfig.composeMakeupPath
                    ) &&
                        FileUtils.isValidFile(
                        ModelPathConfig.vapPath
                    )
        }

        return isValidate
    }

    private fun copyGiftResource() {
        try {
            val giftResTargetFile = File(
                CachePaths.getRootPath()
            )
            // Any existing cache root, whatever its contents, skips the copy.
            if (giftResTargetFile.exists()) {
                Logger.d(
                    TAG,
                    "target gift resource exists"
                )
                return
            }

            val giftResSrcFile = File(
                Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "Remix"
            )
            FileUtils.copyDir(giftResSrcFile, giftResTargetFile)
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "copyGiftResource error",
                e
            )
        }
    }

    private fun unzipResource() {
        try {
            // Reads 0 when nothing is stored, so a first run never matches a nonzero version code.
            val localVersion = AppPrefs.getValue(
                CACHE_HASH_VERSION,
                0
            ).toInt()
            val nativeVersion = AppInfo.getAPPVersionCode()
            val isVersionValidate = (localVersion == nativeVersion)
            Logger.d(
                TAG,
                "checkValidateResourceFile hash version check -> $localVersion == $nativeVersion"
            )

            val localResFile =
                File(ModelPathConfig.resourcePath)
            val isResourceValidate = checkValidateResource(
                localResFile
            )
            Logger.d(
                TAG,
                "checkValidateResourceFile validate check -> $isResourceValidate"
            )

            // Example: files valid, stored version 10, app version 11, test mode off. The zip is
            // copied and hashed, and if its MD5 equals the stored hash the code returns without
            // saving version 11, so the next run repeats the hash check.
            if (!isResourceValidate || !isVersionValidate || AppConfig.isTestMode()) {
                var zipHashValue = ""

                val zipDir: String = CachePaths.getDownloadTempPath()
                val zipName = "resource.zip"
                val zipPath = File(zipDir, zipName).absolutePath
                FileUtils.copyAssetsFile(
                    AppRuntime.getInstance()
                        .getAppContext().assets, zipName, zipDir
                )

                if (!isResourceValidate || !isVersionValidate || AppConfig.isTestMode()) {
                    val localHashValue: String = AppPrefs.getValue(
                        CACHE_HASH_VALUE,
                        ""
                    )
                    // The MD5 kept in zipHashValue is saved after extraction, so a later run can
                    // recognise an unchanged zip.
                    zipHashValue = Md5Utils.getMd5ByFile(File(zipPath), true)
                    Logger.d(
                        TAG,
                        "checkValidateResourceFile hash value check -> $localHashValue == $zipHashValue"
                    )
                    // An early exit needs both intact files and an identical hash; with invalid
                    // files, a matching hash is ignored and the zip is extracted again.
                    if (isResourceValidate && TextUtils.equals(
                            localHashValue,
                            zipHashValue
                        )
                    ) {
                        Logger.d(
                            TAG,
                            "target local resource already up to date $zipPath"
                        )
                        FileUtils.deleteFileIfExist(zipPath)
                        return
                    }
                }

                // Old resource contents are cleared before extracting.
                FileUtils.clearDir(localResFile)
                ZipUtils.unZipFile(
                    zipPath,
                    CachePaths.getBeautyBundlePath()
                ) {
                    // The stored hash and version change only inside this callback, so until it
                    // runs, the previous values stay in AppPrefs.
                    FileUtils.deleteFileIfExist(zipPath)

                    AppPrefs.setValue(CACHE_HASH_VALUE, zipHashValue)
                    AppPrefs.setValue(
                        CACHE_HASH_VERSION,
                        nativeVersion
                    )

                    Logger.d(
                        TAG,
                        "success unzip resource " + CachePaths.getBeautyBundlePath()
                    )
                }
            } else {
                Logger.d(
                    TAG,
                    "target local resource exists"
                )
            }
        } catch (e: Throwable) {
            Logger.e(
                TAG,
                "unzipResource error",
                e
            )
        }
    }

    @Synchronized
    fun start() {
        // The flag is set under the lock before queuing, so concurrent callers queue the job once.
        // It is never reset, so calling start again after a failed run does nothing.
        if (isInit) {
            return
        }
        isInit = true

        executor.execute(this)
    }

    /**
     * The unzip and the gift copy run in this order on the worker thread, and a StopWatch delta is
     * logged after each.
     */
    override fun run() {
        val stopWatch = StopWatch()
        unzipResource()
        Logger.d(
            TAG,
            "unzipResource cost " + stopWatch.getDelta()
        )
        copyGiftResource()
        Logger.d(
            TAG,
            "copyGiftResource cost " + stopWatch.getDelta()
        )
    }

    /**
     * Gives the worker a fixed name, normal priority and daemon status.
     */
    class LocalResourceThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            val t = Thread(r, "RemixLiveSdk-LocalRes")
            t.priority = Thread.NORM_PRIORITY
            t.isDaemon = true
            return t
        }
    }
}
