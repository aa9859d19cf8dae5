/*
 * Wraps a Media3 codec adapter factory so that creating, re-targeting and releasing video decoders
 * each emits single-line key=value events through the supplied write function. Non-video formats
 * go straight to the delegate. Each video creation gets an Attempt holding a sequence id, the
 * player id current at that moment, the decoder name and the output surface. The Attempt logs
 * configuration, capabilities, codec-specific data and timings around the delegate's creation
 * call. The returned adapter is then wrapped so that surface detach, surface change and release
 * log begin/returned or failure events, with every failure rethrown unchanged.
 */
package com.solmevik.daqiantvpro.widgets.player

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.view.Surface
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import java.security.MessageDigest
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The opt-in is needed because MediaCodecAdapter and its factory are marked unstable in Media3.
 */
@OptIn(UnstableApi::class)
internal class PlayerCodecDiagnostics(
    private val traceId: String,
    private val mediaId: String,
    private val write: (String) -> Unit,
) {
    /**
     * Volatile because it may be assigned on a different thread from the one creating codecs; each
     * Attempt copies the value current at creation, so later events keep that id even if this
     * field changes.
     */
    @Volatile
    var playerId: String = "pending"

    /**
     * Numbering starts at 1 and is shared by every factory returned from wrap on this instance;
     * incrementAndGet gives concurrent creations distinct ids.
     */
    private val attempts = AtomicInteger()
    /**
     * compareAndSet lets exactly one attempt per instance write the environment event, whichever
     * thread reaches it first.
     */
    private val environmentLogged = AtomicBoolean()

    fun wrap(delegate: MediaCodecAdapter.Factory): MediaCodecAdapter.Factory =
        MediaCodecAdapter.Factory { configuration ->
            val format = configuration.format
            // A null sample MIME type becomes an empty string here, so such formats are treated as
            // non-video and get no diagnostics.
            if (!format.sampleMimeType.orEmpty().startsWith("video/")) {
                return@Factory delegate.createAdapter(configuration)
            }

            // Taken before any logging so the later timing fields can separate time spent on
            // diagnostics from time spent in the delegate.
            val diagnosticsStartedAt = SystemClock.elapsedRealtime()
            val attempt =
                Attempt(
                    id = attempts.incrementAndGet(),
                    ownerPlayerId = playerId,
                    decoderName = configuration.codecInfo.name,
                    surface = configuration.surface,
                )

            // Null values such as a missing colorInfo stay in the map but are skipped when the
            // line is built.
            attempt.log("init_begin") {
                this["secure"] = configuration.codecInfo.secure
                this["hardware"] = configuration.codecInfo.hardwareAccelerated
                this["software"] = configuration.codecInfo.softwareOnly
                this["crypto_present"] = configuration.crypto != null
                this["codecs"] = format.codecs
                this["input_width"] = format.width
                this["input_height"] = format.height
                this["input_fps"] = format.frameRate
                this["input_luma_bit_depth"] = format.colorInfo?.lumaBitdepth
                this["input_chroma_bit_depth"] = format.colorInfo?.chromaBitdepth
                // Keys are read only when present, because MediaFormat getters fail on absent
                // keys.
                for (key in STRING_KEYS) {
                    if (configuration.mediaFormat.containsKey(key)) {
                        this["mf_$key"] = configuration.mediaFormat.getString(key)
                    }
                }
                for (key in INTEGER_KEYS) {
                    if (configuration.mediaFormat.containsKey(key)) {
                        this["mf_$key"] = configuration.mediaFormat.getInteger(key)
                    }
                }
                for (key in NUMBER_KEYS) {
                    if (configuration.mediaFormat.containsKey(key)) {
                        // These keys may be stored as float or integer, so a failed float read
                        // falls back to the integer getter; if that also fails, log's fields guard
                        // records snapshot_error and keeps the fields already set.
                        this["mf_$key"] =
                            runCatching { configuration.mediaFormat.getFloat(key) }
                                .getOrElse { configuration.mediaFormat.getInteger(key) }
                    }
                }
            }

            if (environmentLogged.compareAndSet(false, true)) {
                attempt.log("environment") {
                    this["manufacturer"] = Build.MANUFACTURER
                    this["model"] = Build.MODEL
                    this["sdk"] = Build.VERSION.SDK_INT
                    this["hardware"] = Build.HARDWARE
                    this["fingerprint"] = Build.FINGERPRINT
                    this["media3_version"] = MediaLibraryInfo.VERSION
                }
            }

            // capabilities can be null, in which case the event carries only the common header
            // fields.
            attempt.log("capabilities") {
                val capabilities = configuration.codecInfo.capabilities
                if (capabilities != null) {
                    this["format_supported"] = capabilities.isFormatSupported(configuration.mediaFormat)
                    // maxSupportedInstances exists only from API 23 (M), hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this["max_supported_instances"] = capabilities.maxSupportedInstances
                    }
                    capabilities.videoCapabilities?.let { video ->
                        this["width_alignment"] = video.widthAlignment
                        this["height_alignment"] = video.heightAlignment
                        this["width_range"] = video.supportedWidths
                        this["height_range"] = video.supportedHeights
                    }
                }
            }
            // csd-0 and csd-1 each get their own event, including present=false when the buffer is
            // absent.
            for (index in 0..1) {
                attempt.logCsd(configuration.mediaFormat, index)
            }

            val initStartedAt = SystemClock.elapsedRealtime()
            val adapter =
                try {
                    delegate.createAdapter(configuration)
                } catch (t: Throwable) {
                    // The failure event gets both start times so it carries the same timing fields
                    // as init_success, then the original throwable is rethrown so the player sees
                    // the unchanged error.
                    attempt.failure("init_failed", t, initStartedAt, diagnosticsStartedAt)
                    throw t
                }
            // Set only after creation succeeds, so every event before init_success reports
            // adapter_id=none.
            attempt.adapterId = identity(adapter)
            attempt.log("init_success") {
                val now = SystemClock.elapsedRealtime()
                // Example: diagnostics start at 1000, creation at 1012, now 1050 gives duration
                // 38, diagnostics_before 12 and init_total 50.
                this["duration_ms"] = now - initStartedAt
                this["diagnostics_before_ms"] = initStartedAt - diagnosticsStartedAt
                this["init_total_ms"] = now - diagnosticsStartedAt
            }

            // Kotlin delegation forwards every member not overridden below directly to the inner
            // adapter.
            object : MediaCodecAdapter by adapter {
                override fun detachOutputSurface() {
                    attempt.log("output_surface_detach_begin")
                    try {
                        adapter.detachOutputSurface()
                    } catch (t: Throwable) {
                        attempt.failure("output_surface_detach_failed", t)
                        throw t
                    }
                    // Cleared only after the detach returns, so a failed detach still reports the
                    // previous surface in its failure event.
                    attempt.surface = null
                    attempt.log("output_surface_detach_returned")
                }

                override fun release() {
                    attempt.log("release_begin")
                    try {
                        adapter.release()
                    } catch (t: Throwable) {
                        attempt.failure("release_failed", t)
                        throw t
                    }
                    attempt.log("release_returned")
                }

                override fun setOutputSurface(surface: Surface) {
                    // At this point surface_id still shows the current surface, so the event
                    // records both old and new ids.
                    attempt.log("output_surface_change_begin") { this["next_surface_id"] = identity(surface) }
                    try {
                        adapter.setOutputSurface(surface)
                    } catch (t: Throwable) {
                        attempt.failure("output_surface_change_failed", t)
                        throw t
                    }
                    // Updated only after success, mirroring detach, so later events report the
                    // surface actually in use.
                    attempt.surface = surface
                    attempt.log("output_surface_change_returned")
                }

                override fun registerOnBufferAvailableListener(
                    listener: MediaCodecAdapter.OnBufferAvailableListener,
                ): Boolean = adapter.registerOnBufferAvailableListener(listener)

                override fun setOnFrameRenderedListener(
                    listener: MediaCodecAdapter.OnFrameRenderedListener,
                    handler: Handler,
                ) {
                    // Listeners see this wrapper as the rendering codec, not the inner adapter.
                    val wrappedListener =
                        MediaCodecAdapter.OnFrameRenderedListener { _, presentationTimeUs, releaseTimeNs ->
                            listener.onFrameRendered(this, presentationTimeUs, releaseTimeNs)
                        }
                    // The inner adapter receives the wrapper listener, which forwards timing
                    // values unchanged.
                    adapter.setOnFrameRenderedListener(wrappedListener, handler)
                }
            }
        }

    /**
     * Inner so that each event can read the outer traceId, mediaId and write function.
     */
    inner class Attempt(
        private val id: Int,
        private val ownerPlayerId: String,
        private val decoderName: String,
        var surface: Surface?,
    ) {
        /**
         * Mutable and written by wrap once creation succeeds; read into every later event header.
         */
        var adapterId: String = "none"

        fun log(
            action: String,
            fields: MutableMap<String, Any?>.() -> Unit = {},
        ) {
            // Any exception while building or writing the line is swallowed and that event is
            // dropped, so logging cannot disturb the codec call it surrounds.
            runCatching {
                // Insertion order keeps the fixed header fields first, so truncation drops the
                // caller's later fields before any header field; a caller reusing a header key
                // overwrites the value in its original position.
                val pairs =
                    linkedMapOf<String, Any?>(
                        "action" to action,
                        "elapsed_ms" to SystemClock.elapsedRealtime(),
                        "thread" to Thread.currentThread().name,
                        "media_id" to mediaId,
                        "player_id" to ownerPlayerId,
                        "codec_attempt_id" to id,
                        "decoder" to decoderName,
                        "adapter_id" to adapterId,
                        "surface_id" to identity(surface),
                        "surface_state" to surfaceState(surface),
                    )
                // A throwing fields block still produces a line containing whatever it set before
                // failing, plus the exception class.
                runCatching { pairs.fields() }.onFailure { pairs["snapshot_error"] = it.javaClass.name }
                val line =
                    buildString {
                        append("event=player_codec trace_id=$traceId")
                        // toByteArray encodes as UTF-8, so the budget counts encoded bytes, not
                        // characters.
                        var bytes = toString().toByteArray().size
                        for ((key, value) in pairs) {
                            if (value == null) {
                                continue
                            }
                            val addition = " $key=${safeValue(value)}"
                            val additionBytes = addition.toByteArray().size
                            // 24 bytes are held back so the 22-byte truncation marker still fits
                            // under MAX_LINE_BYTES. Example: at 3,470 bytes, a 10-byte field would
                            // reach 3,480 > 3,476, so the marker is added and the loop stops even
                            // if later fields are shorter.
                            if (bytes + additionBytes > MAX_LINE_BYTES - 24) {
                                append(" fields_truncated=true")
                                break
                            }
                            append(addition)
                            bytes += additionBytes
                        }
                    }
                write(line)
            }
        }

        /**
         * Only the creation path passes start times; surface and release failures log no
         * durations.
         */
        fun failure(
            action: String,
            error: Throwable,
            startedAt: Long? = null,
            diagnosticsStartedAt: Long? = null,
        ) {
            log(action) {
                // An identity set stops the walk on cause cycles even when a throwable overrides
                // equals.
                val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
                val chain = mutableListOf<Throwable>()
                var current: Throwable? = error
                // The walk ends at a null cause, after 8 throwables, or on the first repeat.
                while (current != null && chain.size < 8 && seen.add(current)) {
                    chain += current
                    current = current.cause
                }
                this["exception"] = error.javaClass.name
                // The deepest cause with a MediaCodec frame decides the stage.
                this["failure_stage"] =
                    chain.asReversed().firstNotNullOfOrNull { value ->
                        val frame =
                            value.stackTrace.firstOrNull {
                                // Stack traces list the most recent frame first, so this picks the
                                // innermost MediaCodec call; native_configure called from
                                // configure thus yields "configure", and unmapped method names
                                // pass through as-is.
                                it.className == "android.media.MediaCodec"
                            }
                        frame?.methodName?.let { method ->
                            when (method) {
                                "createByCodecName" -> "create"
                                "configure" -> "configure"
                                "start" -> "start"
                                "native_setup" -> "create"
                                "native_configure" -> "configure"
                                "native_start" -> "start"
                                else -> method
                            }
                        }
                    } ?: "unknown"
                // A non-null current means the walk hit the cap or a cycle, so the last collected
                // entry is not the true root.
                this["cause_chain_truncated"] = current != null
                if (current == null) {
                    // chain is never empty here because error itself is always added first.
                    this["root_cause_class"] = chain.last().javaClass.name
                }
                if (startedAt != null) {
                    val now = SystemClock.elapsedRealtime()
                    this["duration_ms"] = now - startedAt
                    if (diagnosticsStartedAt != null) {
                        this["diagnostics_before_ms"] = startedAt - diagnosticsStartedAt
                        this["init_total_ms"] = now - diagnosticsStartedAt
                    }
                }
                // Takes the outermost CodecException in the collected chain.
                val codecException = chain.filterIsInstance<MediaCodec.CodecException>().firstOrNull()
                if (codecException != null) {
                    // errorCode needs API 23 (M); the other CodecException properties are read on
                    // all levels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this["codec_error_code"] = codecException.errorCode
                    }
                    this["recoverable"] = codecException.isRecoverable
                    this["transient"] = codecException.isTransient
                    this["diagnostic_info"] = codecException.diagnosticInfo
                }
                // When the chain was truncated this is the message of the last collected cause,
                // not of the real root.
                this["root_cause_message"] = chain.last().message
                chain.forEachIndexed { index, value ->
                    this["cause_${index}_type"] = value.javaClass.name
                    // Messages are cut to 128 characters here, below safeValue's 512-character
                    // limit, to keep many causes within the line budget.
                    this["cause_${index}_message"] = value.message?.take(128)
                }
            }
        }

        fun logCsd(
            format: MediaFormat,
            index: Int,
        ) {
            runCatching {
                // The read-only view leaves the format's own buffer position untouched.
                val value = format.getByteBuffer("csd-$index")?.asReadOnlyBuffer()
                log("init_csd") {
                    this["csd_index"] = index
                    this["present"] = value != null
                    // An absent buffer ends the block here, leaving only csd_index and
                    // present=false.
                    value ?: return@log
                    val bytes = value.remaining()
                    // A second view feeds the digest so its consumption does not move value, and
                    // the prefix read below starts at the same position.
                    val hash = value.asReadOnlyBuffer()
                    // Example: a 300-byte buffer is hashed in full, its first 256 bytes are logged
                    // as hex, and truncated is true; a 100-byte buffer logs all 100 bytes with
                    // truncated false.
                    hash.limit(hash.position() + bytes.coerceAtMost(MAX_HASH_BYTES))
                    val digest = MessageDigest.getInstance("SHA-256")
                    digest.update(hash)
                    val prefix =
                        ByteArray(bytes.coerceAtMost(MAX_CSD_BYTES)).also {
                            value.get(it)
                        }
                    this["bytes"] = bytes
                    this["hash_bytes"] = bytes.coerceAtMost(MAX_HASH_BYTES)
                    this["sha256"] = hex(digest.digest())
                    this["hex"] = hex(prefix)
                    this["truncated"] = bytes > prefix.size
                }
            }.onFailure { throwable ->
                log("csd_snapshot_failed") {
                    this["csd_index"] = index
                    this["exception"] = throwable.javaClass.name
                }
            }
        }
    }

    private companion object {
        /**
         * Upper bound, in UTF-8 bytes, for one emitted line including the truncation marker.
         */
        const val MAX_LINE_BYTES = 3_500
        const val MAX_CSD_BYTES = 256
        const val MAX_HASH_BYTES = 65_536
        val STRING_KEYS = listOf("mime")
        val INTEGER_KEYS =
            listOf(
                "width",
                "height",
                "max-width",
                "max-height",
                "max-input-size",
                "profile",
                "level",
                "color-standard",
                "color-range",
                "color-transfer",
                "rotation-degrees",
                "priority",
                "feature-secure-playback",
                "feature-tunneled-playback",
                "allow-frame-drop",
            )
        val NUMBER_KEYS = listOf("frame-rate", "operating-rate")

        /**
         * Identity hash codes can collide, so matching ids suggest but do not prove the same
         * object; null yields "none".
         */
        fun identity(value: Any?): String = value?.let { Integer.toHexString(System.identityHashCode(it)) } ?: "none"

        /**
         * Any exception from isValid is reported as "unknown" rather than failing the event.
         */
        fun surfaceState(surface: Surface?): String =
            when {
                surface == null -> "absent"
                else -> runCatching { if (surface.isValid) "valid" else "invalid" }.getOrDefault("unknown")
            }

        /**
         * Values are cut to 512 characters and control characters become '_', so a value such as
         * "a\nb" is written as "a_b" and each event stays on one line.
         */
        fun safeValue(value: Any): String {
            val text = value.toString()
            val length = minOf(text.length, 512)
            return buildString(length) {
                for (index in 0 until length) {
                    val character = text[index]
                    append(
                        if (character.isForbiddenLogCharacter() || character.isISOControl()) {
                            '_'
                        } else {
                            character
                        },
                    )
                }
            }
        }

        /**
         * Matches either surrogate half, the noncharacters U+FDD0 to U+FDEF, and U+FFFE and
         * U+FFFF; infix and binds tighter than ==, so the mask is applied before comparing.
         */
        fun Char.isForbiddenLogCharacter(): Boolean =
            isSurrogate() ||
                code in 0xfdd0..0xfdef ||
                code and 0xfffe == 0xfffe

        /**
         * Writes the high nibble then the low nibble of each byte, so 0x1A gives "1a" and -1 gives
         * "ff".
         */
        fun hex(bytes: ByteArray): String =
            buildString(bytes.size * 2) {
                for (byte in bytes) {
                    append("0123456789abcdef"[(byte.toInt() and 0xff) ushr 4])
                    append("0123456789abcdef"[(byte.toInt() and 0x0f)])
                }
            }
    }
}
