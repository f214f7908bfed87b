/*
 * Runs one of many deferred actions chosen by an integer opcode, casting two untyped operands to
 * the types that opcode expects. The pairing of opcode and operand types is kept only by whoever
 * builds the instance, so a mismatch shows up as a ClassCastException when run is called, not when
 * the dispatcher is created. Opcode 0 is the task wrapper that SerialExecutor queues: it runs the
 * submitted command and then asks the executor to start the next queued task, so tasks run in
 * strict submission order. Other opcodes complete task sources and futures, forward callbacks to
 * library helpers, apply per-thread settings, or build a barcode scan result and return it to an
 * activity.
 */
package androidx.room

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.StrictMode
import android.util.Log
import android.util.LongSparseArray

import activity.BackInvokerCallback
import activity.BackInvokerSupport
import barcode.ResultMetadataType
import callback.Callback
import capture.CaptureHandler
import capture.ResultWrapper
import concurrent.ResultFuture
import concurrent.ThreadConfig
import deferred.PendingResult
import deferred.ResultHolder
import dispatch.DispatchTarget
import dispatch.DispatchTargetImpl
import dispatch.Payload
import event.Event
import futures.AbstractFuture
import holder.TargetHolder
import processing.EventProcessor
import provider.ValueFuture
import registry.ObserverRegistry
import registry.RegistryHelper
import signal.Signal
import tasks.TaskSource

import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.ble.`AeryxBleManager$gattCallback$1`
import au.net.solraro.aeryx.ui.MainActivity

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ImageDownload

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable

import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.`OfflineManager$getOfflineRegion$1`
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.`OfflineRegion$delete$1`
import org.maplibre.android.offline.`OfflineRegion$invalidate$1`
import org.maplibre.android.offline.`OfflineRegion$setObserver$1`
import org.maplibre.android.offline.`OfflineRegion$updateMetadata$1`
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.snapshotter.MapSnapshot
import org.maplibre.android.snapshotter.MapSnapshotter

/**
 * A [Runnable] that performs one of several deferred actions, selected by [opcode] and
 * applied to [first] and [second].
 */
class TaskDispatcher(
    val opcode: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    /**
     * Builds an opcode 18 dispatcher with the task stored in first and the config in second, which
     * is the order branch 18 reads them back, even though the parameters are listed config first.
     */
    constructor(config: ThreadConfig, task: Runnable) : this(18, task, config)

    /**
     * Each branch casts first and second to the types it needs; any value outside 0 through 21,
     * including negative ones, falls through to the registry branch at the end.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val command = first as Runnable
                val executor = second as SerialExecutor
                try {
                    command.run()
                } finally {
                    // Running scheduleNext in finally means the queue still advances when the
                    // command throws; without it, SerialExecutor's active field would stay set and
                    // no later task would ever start. The exception still propagates after the
                    // next task has been handed off.
                    executor.scheduleNext()
                }
            }

            1 -> `AeryxBleManager$gattCallback$1`.onNotificationsReady(
                first as AeryxBleManager,
                second as String?,
            )
            2 -> BackInvokerSupport.addObserverForBackInvoker(
                first as MainActivity,
                second as BackInvokerCallback,
            )

            // The operand must be the concrete DispatchTargetImpl, not just any DispatchTarget, or
            // the second cast fails.
            3 -> ((first as DispatchTarget) as DispatchTargetImpl).acceptTarget(
                second as Payload,
                Signal.INSTANCE,
            )
            4 -> {
                val messaging = first as FirebaseMessaging
                val source = second as TaskSource<Any?>
                try {
                    // The token fetch blocks on whatever thread runs this dispatcher. Either its
                    // value or the Exception it throws completes the source, while Throwables that
                    // are not Exceptions propagate and leave the source incomplete.
                    source.setResult(messaging.blockingGetToken())
                } catch (e: Exception) {
                    source.task.setException(e)
                }
            }

            5 -> {
                val store = first as ImageDownload
                val source = second as TaskSource<Any?>
                try {
                    // Same blocking pattern as opcode 4, with the download result or its Exception
                    // completing the source.
                    source.setResult(store.blockingDownload())
                } catch (e: Exception) {
                    source.task.setException(e)
                }
            }

            // Passing false to jobFinished tells the system the job is done and should not be
            // rescheduled.
            6 -> (first as JobInfoSchedulerService).jobFinished(
                second as JobParameters?,
                false,
            )

            // Opcodes 7 through 15 pass both operands unchanged to static helpers on the map
            // library's offline and snapshot classes, and the second operand may be null in each
            // of them.
            7 -> OfflineManager.b(
                first as OfflineManager.MergeOfflineRegionsCallback,
                second as String?,
            )
            8 -> `OfflineManager$getOfflineRegion$1`.b(
                first as OfflineManager,
                second as OfflineManager.GetOfflineRegionCallback?,
            )

            9 -> `OfflineRegion$delete$1`.a(
                first as OfflineRegion,
                second as OfflineRegion.OfflineRegionDeleteCallback?,
            )

            10 -> `OfflineRegion$invalidate$1`.b(
                first as OfflineRegion,
                second as OfflineRegion.OfflineRegionInvalidateCallback?,
            )

            11 -> `OfflineRegion$setObserver$1`.b(
                first as OfflineRegion.OfflineRegionObserver,
                second as OfflineRegionError?,
            )
            12 -> `OfflineRegion$setObserver$1`.c(
                first as OfflineRegion.OfflineRegionObserver,
                second as OfflineRegionStatus?,
            )
            13 -> `OfflineRegion$updateMetadata$1`.b(
                first as OfflineRegion.OfflineRegionUpdateMetadataCallback,
                second as String?,
            )
            14 -> MapSnapshotter.b(first as MapSnapshotter, second as MapSnapshot?)
            15 -> MapSnapshotter.a(first as MapSnapshotter, second as String?)
            16 -> {
                val holder = first as ResultHolder
                val value = second as ValueFuture<*>?
                if (holder.state !== ResultHolder.UNSET) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val waiter: Callback<*>?
                synchronized(holder) {
                    waiter = holder.waiter
                    holder.waiter = null
                    holder.state = value
                }
                // a callback must have been registered before the value is provided; it receives the value
                @Suppress("UNCHECKED_CAST")
                (waiter!! as Callback<Any?>).handle(value)
            }

            17 -> {
                val holder = first as PendingResult
                val value = second as ValueFuture<*>
                synchronized(holder) {
                    // A null values list means results are not being collected yet, so the future
                    // is parked in pending. Otherwise value.get() runs while the holder's lock is
                    // held and blocks until that future finishes.
                    if (holder.values == null) {
                        holder.pending.add(value)
                    } else {
                        holder.values!!.add(value.get())
                    }
                }
            }

            18 -> {
                val task = first as Runnable
                val config = second as ThreadConfig
                // The priority and the StrictMode policy apply to the calling thread and remain in
                // effect after the task returns. When policy is null, the thread keeps whatever
                // policy it already had.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.policy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }

            19 -> {
                val callable = first as Callable<*>
                val holder = second as TargetHolder
                try {
                    val value = callable.call()
                    val future = holder.target as ResultFuture
                    // The compare-and-set only succeeds while the future's value is still null,
                    // with a null result stored as the NULL sentinel so it stays distinct from
                    // unset. If something else, such as a cancellation, has already set a value,
                    // the computed result is dropped and complete is not called.
                    if (
                        AbstractFuture.ATOMIC_HELPER.casValue(
                            future,
                            null,
                            if (value == null) AbstractFuture.NULL else value,
                        )
                    ) {
                        AbstractFuture.complete(future)
                    }
                } catch (ex: Exception) {
                    // Any Exception from the callable, or from the cast above, is routed to the
                    // holder instead of escaping run.
                    holder.setException(ex)
                }
            }

            20 -> {
                val holder = first as TargetHolder
                val result = second as ResultWrapper
                val r = result.result
                val captureHandler = holder.target as CaptureHandler
                val activity = captureHandler.activity
                var rawImageFilePath: String? = null
                // A preview image is encoded and saved only when the handler asks for one, so
                // otherwise rawImageFilePath stays null.
                if (captureHandler.returnImage) {
                    val source = result.preview
                    val sourceData = source.frame
                    val orientation = source.rotation
                    val originalSize = Rect(0, 0, sourceData.width, sourceData.height)

                    val yuvImage =
                        YuvImage(
                            sourceData.data, source.format,
                            sourceData.width, sourceData.height, null,
                        )
                    val outputStream = ByteArrayOutputStream()
                    // The frame is compressed to JPEG at quality 90. It is then decoded with
                    // inSampleSize 2, which halves both sides, so a 1280x720 frame becomes a
                    // 640x360 bitmap with a quarter of the pixels.
                    yuvImage.compressToJpeg(originalSize, 90, outputStream)
                    var data = outputStream.toByteArray()
                    val options: BitmapFactory.Options = BitmapFactory.Options()
                    options.inSampleSize = 2 // downsample
                    var bitmap = BitmapFactory.decodeByteArray(
                        data, 0, data.size, options,
                    )
                    // A rotation of 90 turns that 640x360 bitmap into 360x640, while a rotation of
                    // 0 leaves the decoded bitmap as is.
                    if (orientation != 0) {
                        val transform = Matrix()
                        transform.postRotate(orientation.toFloat())
                        bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.width, bitmap.height, transform,
                            false,
                        )
                    }
                    // On IOException only a warning is logged and rawImageFilePath stays null, so
                    // the image-path extra is left out of the result.
                    try {
                        val bitmapFile = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)
                        val bitmapFOS = java.io.FileOutputStream(bitmapFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapFOS)
                        bitmapFOS.close()
                        rawImageFilePath = bitmapFile.absolutePath
                    } catch (ioe: java.io.IOException) {
                        Log.w(("k"), "Unable to create temporary file and store bitmap! $ioe")
                    }
                }

                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.putExtra("SCAN_RESULT", r.text)
                intent.putExtra(
                    "SCAN_RESULT_FORMAT",
                    r.barcodeFormat.toString(),
                )
                val rawBytes = r.rawBytes
                // Raw bytes are attached only when they are present and non-empty.
                if (rawBytes != null && rawBytes.size > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = r.resultMetadata
                if (metadata != null) {
                    if (metadata.containsKey(
                            ResultMetadataType.UPC_EAN_EXTENSION,
                        )
                    ) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[ResultMetadataType.UPC_EAN_EXTENSION]
                                .toString(),
                        )
                    }
                    // The orientation metadata is read as any Number and narrowed to an Int extra.
                    val orientation = metadata[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra(
                            "SCAN_RESULT_ORIENTATION",
                            orientation.toInt(),
                        )
                    }
                    val ecLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    val segments =
                        metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray?>?
                    if (segments != null) {
                        // Segment keys are numbered from zero in iteration order: three segments
                        // give _0, _1 and _2, and a null segment still takes its index.
                        var i = 0
                        for (segment in segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", segment)
                            i++
                        }
                    }
                }
                if (rawImageFilePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", rawImageFilePath)
                }

                // The result is set before the handler finishes, so the launching activity
                // receives RESULT_OK along with the intent.
                activity.setResult(Activity.RESULT_OK, intent)
                captureHandler.finish()
            }

            21 -> {
                val processor = first as EventProcessor
                val event = second as Event
                processor.handle(event)
            }

            else -> {
                // This is the catch-all branch, so opcodes that are not listed above also end up
                // here and must carry a registry and a LongSparseArray.
                val registry = first as ObserverRegistry
                val observers = second as LongSparseArray<*>
                RegistryHelper.dispatch(registry, observers)
            }
        }
    }
}
