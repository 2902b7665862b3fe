/*
 * Downloads one file on a background executor. It tries the main URL and then each backup URL,
 * each one repeated retryCount times, and stops at the first attempt that succeeds. startDownload
 * queues startDownloadSubThread, which builds the attempt list, sends onStart and calls
 * downloadOnce for each attempt. downloadOnce streams into the temp file, sends throttled
 * progress, asks the interceptor whether to stop, and then renames the temp file to the final
 * name. Errors become DownloaderException codes: 1 for stream creation, 2 for the output file, 3
 * for io, 4 for the interceptor, 5 for cancel and -1 for anything else.
 */
package com.bytedance.ttgame.tob.common.host.framework.download

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.download.http.DownloaderStream
import com.bytedance.ttgame.tob.common.host.framework.download.utils.DownloaderExecutors
import com.bytedance.ttgame.tob.common.host.framework.download.utils.DownloaderUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * downloader task
 */
internal class DownloaderTask(private val initConfig: DownloaderInitConfig) {

    /**
     * Set by downloadOnce for the running attempt and cleared in its finally block. It is volatile
     * so that cancelDownload, called on another thread, sees the current stream and can cancel its
     * request.
     */
    @Volatile
    private var downloaderStream: DownloaderStream? = null

    /**
     * Set only by cancelDownload and never cleared, so once a task is cancelled it stays
     * cancelled.
     */
    @Volatile
    private var hasCanceled = false

    /**
     * Returns at once. All work, the listener callbacks included, runs on the downloadIO executor,
     * so listeners are called off the caller's thread.
     */
    fun startDownload() {
        ALogger.i(TAG, "startDownload!")
        // download io runnable
        DownloaderExecutors.downloadIO.execute(Runnable { startDownloadSubThread(initConfig)
        })
    }

    fun cancelDownload() {
        hasCanceled = true
        // Failures while cancelling are ignored; the download thread sees hasCanceled when its
        // current attempt throws, or when it starts its next attempt.
        runCatching { downloaderStream?.cancelRequest() }
    }

    /**
     * download sub thread
     */
    private fun startDownloadSubThread(initConfig: DownloaderInitConfig) {
        // The nanoTime start is taken once for the whole task, so each reported time counts from
        // the first attempt, retries included.
        val startTime = System.nanoTime()
        val downloaderInfo =
                DownloaderInfo(DownloaderUtils.genDownloaderId(initConfig), initConfig.url, initConfig.savePath,
                        initConfig.fileName, initConfig.tempFileName)

        // With retryCount 2 and one back URL, the list is [url, url, back, back]. With retryCount
        // 0 or less the list is empty, so onStart is sent but no attempt runs, and neither
        // onSuccess nor onFail follows.
        val urlList: ArrayList<String> = ArrayList<String>()
        addRepeat(urlList, initConfig.url, initConfig.retryCount)
        for (it in initConfig.backUrls) {
            addRepeat(urlList, it, initConfig.retryCount)
        }

        // on start
        initConfig.downloaderListener?.onStart(
                downloaderInfo.withDownloadTime(getDownloadTime(startTime)))
        for ((index, url) in urlList.withIndex()) {
            try {
                // do the download process
                downloadOnce(url, startTime, downloaderInfo, initConfig)
                // on success
                initConfig.downloaderListener?.onSuccess(
                        downloaderInfo.withDownloadTime(getDownloadTime(startTime)))
                break
            } catch (e: DownloaderException) {
                ALogger.d(TAG, "downloader error, index = $index, url = $url", e)
                // Ends the loop with onFail on the last attempt, on an error code listed in
                // completeCodeList (here 4, the interceptor), or after a cancel. Any other error
                // pauses briefly and moves on to the next entry.
                if (index == (urlList.size - 1) || isCompleteCode(e.code) || hasCanceled) {  // last or complete error
                    // A cancel is reported as code 5 with the attempt's error as the cause,
                    // whatever code that attempt failed with.
                    if (hasCanceled) {
                        initConfig.downloaderListener?.onFail(
                                downloaderInfo.withDownloadTime(getDownloadTime(startTime)),
                                DownloaderException(5,
                                        "download has been canceled!", e))
                    } else {
                        initConfig.downloaderListener?.onFail(
                                downloaderInfo.withDownloadTime(getDownloadTime(startTime)), e)
                    }
                    break
                }
                // A short pause between attempts. An interrupted sleep is ignored and the next
                // attempt starts.
                runCatching { Thread.sleep(WAIT_TIME) }
            }
        }
    }

    private fun isCompleteCode(code: Int): Boolean {
        return completeCodeList.contains(code)
    }

    /**
     * download url once
     */
    @Throws(DownloaderException::class)
    private fun downloadOnce(url: String, startTime: Long, downloaderInfo: DownloaderInfo,
                             initConfig: DownloaderInitConfig) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            // Stored in the shared field before anything is read, so cancelDownload can reach the
            // request while this attempt runs.
            downloaderStream = getDownloaderStream(url)
            // A cancel that came while no stream was in flight, e.g. in the pause between
            // attempts, ends the download here.
            if (hasCanceled) throw DownloaderException(5, "download has been canceled!")
            inputStream = downloaderStream!!.getInputStream()
            val outputFile = File(downloaderInfo.fullTempFileName)
            outputStream = getOutputStream(outputFile)

            val bufferSize = BUFFER_SIZE
            val byteBuffer = ByteArray(bufferSize)
            var bytesDone: Long = 0
            // loadCount counts reads. Masking it with CHECK_COUNT (0x3f) gives zero on every 64th
            // read, so progress is checked once per 64 reads, about 512 KB when each read fills
            // the 8192-byte buffer.
            var loadCount: Int = 0
            var lastCallbackProcess: Long = 0
            var lastCallbackTime: Long = 0
            var readBytes: Long = 0
            val size: Long = downloaderStream!!.getContentLength()

            while (true) {
                // read stream
                readBytes = inputStream.read(byteBuffer).toLong()
                if (readBytes == -1L) break

                // write stream
                outputStream.write(byteBuffer, 0, readBytes.toInt())

                bytesDone += readBytes
                loadCount++
                if ((loadCount and CHECK_COUNT) == 0) {
                    // Percent of the content length, e.g. 3,000,000 of 10,000,000 bytes gives 30;
                    // with no known length (zero or less) the byte count stands in, so the
                    // callbacks and the interceptor follow the time rule alone.
                    val curProcess: Long = if (size > 0) bytesDone * 100 / size else bytesDone
                    val curTime = System.currentTimeMillis()
                    // Both gaps must be met: the progress value must have grown by at least 3 and
                    // at least 1200 ms must have passed since the last report. The interceptor is
                    // only consulted here, so it is asked no more often than progress is reported.
                    if (curProcess - lastCallbackProcess >= CALLBACK_PROCESS_INTERVAL &&
                            curTime - lastCallbackTime >= CALLBACK_PROCESS_INTERVAL_TIME) {
                        lastCallbackProcess = curProcess
                        lastCallbackTime = curTime
                        initConfig.downloaderListener?.onProgress(
                                downloaderInfo.withProcessInfo(bytesDone, size,
                                        getDownloadTime(startTime)))
                        checkIntercept(initConfig.downloaderInterceptor)
                    }
                }
            }

            // After the last read there is one more progress report, outside the throttle, so
            // listeners always see the final byte count.
            outputStream.flush()
            initConfig.downloaderListener?.onProgress(
                    downloaderInfo.withProcessInfo(bytesDone, size, getDownloadTime(startTime)))

            // The finished temp file replaces any existing file at the final name; a failed
            // rename fails the download as an io error.
            val destFile = File(downloaderInfo.fullFileName)
            if (destFile.exists()) destFile.delete()
            if (outputFile.exists() && !outputFile.renameTo(destFile)) throw IOException(
                    "can not rename temp file to ${destFile.absolutePath}")
        } catch (throwable: Throwable) {
            // Any failure, including a failed rename, runs deleteAll before the error is mapped. A
            // DownloaderException keeps its code, an IOException becomes code 3 and anything else
            // becomes -1.
            downloaderInfo.deleteAll()
            when (throwable) {
                is DownloaderException -> throw throwable
                is IOException -> throw DownloaderException(
                        3,
                        "io exception when download!", throwable)
                else -> throw DownloaderException(-1,
                        "unknown error when download!", throwable)
            }
        } finally {
            // Runs on both success and failure. After closing, readEnd is called and the field is
            // cleared, so a later cancel does not reach a finished stream.
            DownloaderUtils.closeSafely(outputStream)
            DownloaderUtils.closeSafely(inputStream)
            downloaderStream?.readEnd()
            downloaderStream = null
        }
    }

    /**
     * add repeat
     *
     * @param list add repeat to list
     * @param item item
     * @param repeatCount repeat count
     */
    private fun addRepeat(list: ArrayList<String>, item: String, repeatCount: Int) {
        for (i in 1..repeatCount) {
            list.add(item)
        }
    }

    private fun getDownloadTime(startTime: Long): Long {
        // Converts to milliseconds, e.g. 2,500,000,000 ns elapsed gives 2500.
        return (System.nanoTime() - startTime) / NANO_UNIT
    }

    @Throws(DownloaderException::class)
    private fun getDownloaderStream(url: String): DownloaderStream {
        try {
            return DownloaderStream.createDownloaderStream(url)
        } catch (throwable: Throwable) {
            throw DownloaderException(1,
                    "create downloader stream error!", throwable)
        }
    }

    @Throws(DownloaderException::class)
    private fun getOutputStream(file: File): FileOutputStream {
        try {
            // Starts the temp file empty. A missing parent directory is created, and a failed
            // mkdirs is accepted if the directory exists by the time it is checked again.
            if (file.exists()) file.delete()
            file.parentFile?.run {
                if (!exists() && (!mkdirs() && !exists())) throw IOException(
                        "can not create file path, parent path = $absolutePath")
            }
            file.createNewFile()
            return FileOutputStream(file)
        } catch (throwable: Throwable) {
            throw DownloaderException(2,
                    "get output stream error!", throwable)
        }
    }

    private fun checkIntercept(interceptor: DownloaderInterceptor?) {
        // A true answer fails the attempt with code 4. Code 4 is in completeCodeList, so no retry
        // follows.
        if (interceptor?.intercept() == true) throw DownloaderException(
                4,
                "download fail by downloader interceptor!")
    }

    companion object {
        private const val TAG = "DownloaderTask"
        private const val NANO_UNIT: Long = 1000000L

        /**
         * Compared with the percent value when the content length is known, and with the raw byte
         * count otherwise.
         */
        private const val CALLBACK_PROCESS_INTERVAL: Int = 3

        /**
         * Milliseconds, compared with differences of currentTimeMillis.
         */
        private const val CALLBACK_PROCESS_INTERVAL_TIME: Int = 1200

        /**
         * Works as a modulo in the mask test only because it is one less than a power of two.
         */
        private const val CHECK_COUNT = 0x3f

        private const val WAIT_TIME = 100L

        private const val BUFFER_SIZE = 8192

        // error codes that stop further retries (interceptor error)
        private val completeCodeList: List<Int> = listOf(
                4)
    }
}
