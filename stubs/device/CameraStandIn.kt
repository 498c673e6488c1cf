// Stand-in for the phone's camera under Robolectric, which has no camera device: the device has the
// cameras of a plain phone (a main and a wide back camera and a front one, in Robolectric's camera
// service), CameraX's provider lists them and binds the one the app's CameraSelector picks, and its
// frames are read from image files (the system property camera.frames, a comma-separated list, or
// set by a test); each frame reaches the analyzer the app registered on its ImageAnalysis, so
// recognition runs on real pixels. The torch and the bound camera are recorded. Registered as
// Robolectric shadows in robolectric.properties. See README, "Stand-ins".
package stub.device

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SizeF
import androidx.camera.camera2.internal.Camera2CameraInfoImpl
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers

object CameraStandIn {
    /** The pictures the camera sees, in turn. */
    @Volatile
    var frames: List<File> = System.getProperty("camera.frames").orEmpty().split(',').filter { it.isNotBlank() }.map(::File)

    @Volatile var torch = false
        internal set
    /** The id of the camera bound last. */
    @Volatile var lens: String? = null
        internal set
    @Volatile internal var analyzer: ImageAnalysis.Analyzer? = null
    @Volatile internal var executor: Executor? = null
    private val generation = java.util.concurrent.atomic.AtomicInteger()

    internal val provider: ProcessCameraProvider by lazy {
        ReflectionHelpers.callConstructor(
            ProcessCameraProvider::class.java,
            ReflectionHelpers.ClassParameter.from(Class.forName("androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null),
        )
    }

    /**
     * The phone's cameras, put into the camera service the first time they are asked for: the main
     * back camera (27 mm equivalent, focuses from 10 cm), the front one (fixed focus) and a wide back
     * one (19 mm, from 5 cm).
     */
    internal fun cameraInfos(): List<CameraInfo> {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(CameraManager::class.java)!!
        if (manager.cameraIdList.isEmpty()) {
            addCamera(manager, "0", CameraCharacteristics.LENS_FACING_BACK, 4.38f, SizeF(5.6f, 4.2f), 10f)
            addCamera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT, 2.5f, SizeF(3.6f, 2.7f), 0f)
            addCamera(manager, "2", CameraCharacteristics.LENS_FACING_BACK, 2.2f, SizeF(4.0f, 3.0f), 20f)
        }
        val compat = CameraManagerCompat.from(context)
        return manager.cameraIdList.map { Camera2CameraInfoImpl(it, compat) }
    }

    /** A camera with [focal] mm, a sensor of [sensor] mm and its nearest focus in diopters (0: fixed focus). */
    private fun addCamera(manager: CameraManager, id: String, facing: Int, focal: Float, sensor: SizeF, nearest: Float) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadows.shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focal))
            set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, sensor)
            set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, nearest)
        }
        Shadows.shadowOf(manager).addCamera(id, characteristics)
    }

    internal val camera: Camera = proxy(Camera::class.java) { name, args ->
        when (name) {
            "getCameraControl" -> control
            "getCameraInfo" -> null
            else -> if (args?.isNotEmpty() == true && name.startsWith("isUseCases")) true else null
        }
    }

    private val control: CameraControl = proxy(CameraControl::class.java) { name, args ->
        if (name == "enableTorch") torch = args!![0] as Boolean
        done()
    }

    /** Starts delivering frames, about four a second; the analyzer drops those it has no time for. */
    internal fun start() {
        val mine = generation.incrementAndGet()
        thread(isDaemon = true, name = "camera-stand-in") {
            var i = 0
            while (generation.get() == mine) {
                val a = analyzer
                val e = executor
                val files = frames
                if (a != null && e != null && files.isNotEmpty()) {
                    val bitmap = BitmapFactory.decodeFile(files[i++ % files.size].path)
                    if (bitmap != null) e.execute { a.analyze(frame(bitmap)) }
                }
                Thread.sleep(250)
            }
        }
    }

    internal fun stop() {
        generation.incrementAndGet()
    }

    private fun frame(bitmap: Bitmap): ImageProxy {
        val info = proxy(ImageInfo::class.java) { name, _ ->
            when (name) {
                "getRotationDegrees", "getFlashState" -> 0
                "getTimestamp" -> System.nanoTime()
                "getTagBundle" -> TagBundle.emptyBundle()
                "getSensorToBufferTransformMatrix" -> Matrix()
                else -> null
            }
        }
        return proxy(ImageProxy::class.java) { name, _ ->
            when (name) {
                "toBitmap" -> bitmap
                "getCropRect" -> Rect(0, 0, bitmap.width, bitmap.height)
                "getWidth" -> bitmap.width
                "getHeight" -> bitmap.height
                "getFormat" -> ImageFormat.FLEX_RGBA_8888
                "getImageInfo" -> info
                "getPlanes" -> emptyArray<ImageProxy.PlaneProxy>()
                else -> null
            }
        }
    }

    private fun done(): ListenableFuture<Void> = CallbackToFutureAdapter.getFuture<Void> { it.set(null); "camera" }

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(this)
                "equals" -> false
                "toString" -> "${type.simpleName} stand-in"
                else -> answer(method.name, args)
            }
        } as T
}

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
        CallbackToFutureAdapter.getFuture { it.set(CameraStandIn.provider); "camera-provider" }
}

@Implements(value = ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    protected fun __constructor__(impl: Any?) = Unit

    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
        // The first camera the selector's lens facing and filters leave, as CameraX picks it.
        val info = selector.filter(CameraStandIn.cameraInfos()).firstOrNull() ?: throw IllegalArgumentException("No available camera can be found")
        CameraStandIn.lens = Camera2CameraInfo.from(info).cameraId
        CameraStandIn.start()
        return CameraStandIn.camera
    }

    @Implementation
    fun unbindAll() = CameraStandIn.stop()

    @Implementation
    fun getAvailableCameraInfos(): List<CameraInfo> = CameraStandIn.cameraInfos()
}

@Implements(value = ImageAnalysis::class, isInAndroidSdk = false)
class ShadowImageAnalysis {
    @Implementation
    fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        CameraStandIn.executor = executor
        CameraStandIn.analyzer = analyzer
    }

    @Implementation
    fun clearAnalyzer() {
        CameraStandIn.analyzer = null
    }
}
