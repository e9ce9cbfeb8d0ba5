/*
 * Provides a base for statements that forward value binding to a delegate `OperationCallback`,
 * plus a companion of static helpers that choose between platform APIs by `Build.VERSION.SDK_INT`.
 * The helpers cover text layout and baselines, tooltips, layout suppression, key-event dispatch,
 * biometric crypto objects, app-op permission checks, and copying or mapping files. They also
 * cover writing annotated fields to a `Parcel`, escaping bytes and loading the WebView provider
 * factory. The only state they share is a set of companion fields that cache reflection lookups on
 * first use, so later calls skip the lookup. `writeFieldToParcel` depends on
 * `getFieldElementClass`, `usesClassLoader` and `usesDirectList` to choose how each field is
 * encoded.
 */
package compat.util

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Resources
import android.hardware.biometrics.BiometricManager.Authenticators
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.os.StrictMode
import android.os.Trace
import android.security.keystore.KeyProperties
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.TooltipCompatHandler
import androidx.core.widget.TextViewCompat
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException

import appops.AppOpsHelper
import appops.AppOpsHelper29
import base.UnitValue
import biometric.CryptoObjectApi28
import biometric.CryptoObjectApi30
import biometric.KeyGenApi23
import continuation.Resumable
import coroutine.ContinuationBase
import coroutinecontext.ContextElement
import coroutinecontext.ContextKey
import coroutinecontext.EmptyExecutionContext
import coroutinecontext.ExecutionContext
import crypto.CryptoHolder
import dispatch.Resumer
import functions.BinaryFunction
import functions.Producer
import keyevent.KeyDispatch
import keyevent.KeyDispatchComponent
import keyevent.UnhandledKeyState
import ops.OperationCallback
import parcel.LegacyParcelField
import parcel.ParcelField
import platform.RuntimeVersion
import reflection.SuppressedAccess
import support.Helpers
import text.TextMetricsParams
import tracing.TraceApi29

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Collections
import java.util.Objects

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import kotlin.jvm.internal.ClassBasedDeclarationContainer

import org.microg.safeparcel.AutoSafeParcelable
import org.microg.safeparcel.SafeParcelable

/**
 * Base for an operation whose arguments are looked up by name through `getArgument`; `kind` only
 * changes how `toString` renders the instance, and binding calls go unchanged to `delegate`.
 */
abstract class CompatStatement(
    @JvmField val kind: Int,
) : OperationCallback {
    /**
     * Target of every `bindValue` and `bindMap` call; subclasses must return a non-null callback
     * before either is called.
     */
    abstract val delegate: OperationCallback

    /**
     * Looked up by `hasNoResult` with "noResult" and by `toString` with "sql" and "arguments";
     * returns null when the argument is absent.
     */
    abstract fun getArgument(key: String): Any?

    abstract val statementName: String

    /**
     * Turns the window of `length` bytes starting at `offset` into a string; implementations
     * signal malformed input with `InvalidProtocolBufferException`.
     */
    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeBytes(
        bytes: ByteArray,
        offset: Int,
        length: Int,
    ): String

    /**
     * Writes `text` into `bytes` within the window given by `offset` and `length` and returns an
     * `Int` result to the caller.
     */
    abstract fun encodeString(
        text: String,
        bytes: ByteArray,
        offset: Int,
        length: Int,
    ): Int

    abstract fun setReadOnly(flag: Boolean)

    abstract fun isClosed(): Boolean

    /**
     * Does nothing by default, so subclasses that do not override it ignore the flag.
     */
    open fun setIgnoreResult(ignoreResult: Boolean) {
    }

    /**
     * Returns true only when the "noResult" argument is exactly `Boolean.TRUE`; a missing
     * argument, null, false or a non-Boolean value all give false.
     */
    open fun hasNoResult(): Boolean {
        return java.lang.Boolean.TRUE == getArgument("noResult")
    }

    /**
     * Adds no behaviour of its own, so a subclass that needs to see bound values must override
     * this.
     */
    override fun bindValue(value: Serializable) {
        this.delegate.bindValue(value)
    }

    override fun bindMap(
        key: String,
        map: HashMap<*, *>,
    ) {
        this.delegate.bindMap(key, map)
    }

    /**
     * For `kind` 4 the text is the statement name, then the "sql" argument, then the "arguments"
     * list, joined by single spaces; a missing argument appears as "null". Every other kind falls
     * back to the default `Object` text.
     */
    override fun toString(): String {
        when (kind) {
            // The casts throw `ClassCastException` if "sql" is not a `String` or "arguments" is
            // not a `List`.
            4 -> return statementName + " " + (getArgument("sql") as String?) + " " + (getArgument("arguments") as List<*>?)
            else -> return super.toString()
        }
    }

    /**
     * Holds static helpers plus reflection caches; the cache fields are public and mutable, and
     * the helpers below only ever write them once per process.
     */
    companion object {
        /**
         * Set after the first attempt to find the action bar's `onMenuKeyEvent` method, whether or
         * not the attempt succeeded, so a missing method is not searched for again.
         */
        @JvmField
        var menuKeyChecked = false

        /**
         * Result of that lookup; it stays null when the action bar class has no such method, and
         * `dispatchKeyEventCompat` then skips the action-bar step.
         */
        @JvmField
        var onMenuKeyEventMethod: Method? = null

        /**
         * Set after the first attempt to reach the private `mOnKeyListener` field of `Dialog`, so
         * a failed lookup is not repeated.
         */
        @JvmField
        var dialogFieldChecked = false

        /**
         * Holds the made-accessible `mOnKeyListener` field, or null if the lookup failed.
         */
        @JvmField
        var dialogKeyListenerField: Field? = null

        @JvmField
        var cachedField: Field? = null

        @JvmField
        var cachedFieldFlag = false

        @JvmField
        var cachedClass: Class<*>? = null

        @JvmField
        var cachedClassFlag = false

        @JvmField
        var reflectedField: Field? = null

        @JvmField
        var fieldLookupChecked = false

        @JvmField
        var cachedBoolField: Field? = null

        @JvmField
        var cachedFlag = false

        /**
         * Value of `Trace.TRACE_TAG_APP` read by reflection, passed to `isTagEnabled` on API
         * levels below 29.
         */
        @JvmField
        var traceTagApp = 0L

        /**
         * Cached `Trace.isTagEnabled(long)`; a null value also means the lookup has not yet
         * succeeded, so it is retried on the next call.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmField
        var cachedReflectMethod: Method? = null

        @JvmField
        var cachedMethod: Method? = null

        /**
         * Cleared the first time `suppressLayout` is missing below API 29; after that,
         * `suppressLayoutCompat` does nothing on those devices.
         */
        @JvmField
        var suppressLayoutSupported = true

        /**
         * Returns a new, empty file in the cache directory, or null if there is no cache directory
         * or all 100 candidate names fail.
         */
        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            // The process and thread ids in the prefix keep concurrent callers in different
            // processes or threads from colliding on the same names; for example pid 1234 and tid
            // 1240 give ".font1234-1240-0" through ".font1234-1240-99".
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            for (i in 0 until 100) {
                val file = File(cacheDir, prefix + i)
                try {
                    // `createNewFile` returns false when the name already exists, so the loop
                    // moves to the next index rather than reusing another caller's file.
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (ex: IOException) {
                    // ignore
                }
            }
            // Reached when every name from 0 to 99 existed or threw `IOException`.
            return null
        }

        /**
         * From API 28 the platform builds the parameters; below that they are assembled from a
         * copy of the view's paint, its break strategy, its hyphenation frequency and a
         * text-direction heuristic derived from the view.
         */
        @JvmStatic
        fun createTextLayoutParams(textView: AppCompatTextView): TextMetricsParams {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 28) {
                return TextMetricsParams(TextViewCompat.Api28Impl.getTextMetricsParams(textView))
            }
            // The paint is copied so that later changes to the view's paint do not alter the
            // returned parameters.
            val paint = TextPaint(textView.paint)
            var textDirectionHeuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = TextViewCompat.Api23Impl.getBreakStrategy(textView)
            val hyphenationFrequency = TextViewCompat.Api23Impl.getHyphenationFrequency(textView)
            // Password fields are always laid out left to right, whatever the text direction
            // setting says.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                textDirectionHeuristic = TextDirectionHeuristics.LTR
            } else if (sdkInt >= 28 && (textView.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
                val directionality = Character.getDirectionality(TextViewCompat.Api28Impl.getDigitStrings(TextViewCompat.Api24Impl.getInstance(textView.textLocale))[0].codePointAt(0))
                textDirectionHeuristic =
                    if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT &&
                        directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    ) {
                        TextDirectionHeuristics.LTR
                    } else TextDirectionHeuristics.RTL
            } else {
                // Example: a view with `TEXT_DIRECTION_INHERIT` in an RTL layout gets
                // `FIRSTSTRONG_RTL`, while the same view in an LTR layout keeps the initial
                // `FIRSTSTRONG_LTR`.
                val isRtl = textView.layoutDirection == View.LAYOUT_DIRECTION_RTL
                // FIRST_STRONG_LTR keeps FIRSTSTRONG_LTR. Inherit, first-strong and unknown values
                // follow the layout direction.
                when (textView.textDirection) {
                    View.TEXT_DIRECTION_ANY_RTL -> textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR
                    View.TEXT_DIRECTION_LTR -> textDirectionHeuristic = TextDirectionHeuristics.LTR
                    View.TEXT_DIRECTION_RTL -> textDirectionHeuristic = TextDirectionHeuristics.RTL
                    View.TEXT_DIRECTION_LOCALE -> textDirectionHeuristic = TextDirectionHeuristics.LOCALE
                    View.TEXT_DIRECTION_FIRST_STRONG_LTR -> {}
                    View.TEXT_DIRECTION_FIRST_STRONG_RTL -> textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtl) {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    }
                }
            }
            // Uses the copied paint, not the view's live paint.
            return TextMetricsParams(paint, textDirectionHeuristic, breakStrategy, hyphenationFrequency)
        }

        /**
         * Unwraps a reflective call failure: a `RuntimeException` cause is rethrown as is, and any
         * other cause is wrapped in a new `RuntimeException`. Exceptions of other types return
         * normally, so the caller decides what to do with them.
         */
        @JvmStatic
        fun rethrowInvocationCause(e: Exception) {
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        /**
         * Tests bit 15 only, because the infix `and` binds tighter than `!=`; for example 0x8001
         * gives true, while 0x7FFF and 0x10000 give false.
         */
        @JvmStatic
        fun hasHighBitSet(i: Int) = i and 0x8000 != 0

        /**
         * Uses the platform check from API 29; below that it calls the hidden `Trace.isTagEnabled`
         * by reflection with the app trace tag.
         */
        @JvmStatic
        fun isTraceTagEnabled(): Boolean {
            if (Build.VERSION.SDK_INT >= 29) {
                return TraceApi29.isEnabled()
            }
            try {
                // The tag and the method are looked up together on the first call and reused
                // afterwards.
                if (isTagEnabledMethod == null) {
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod(
                        "isTagEnabled",
                        java.lang.Long.TYPE,
                    )
                }
                return isTagEnabledMethod?.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An `InvocationTargetException` is rethrown through `rethrowInvocationCause`; any
                // other reflection failure, such as a missing field or method, makes the result
                // false.
                rethrowInvocationCause(e)
                return false
            }
        }

        /**
         * BIOMETRIC_STRONG, BIOMETRIC_WEAK, BIOMETRIC_WEAK with DEVICE_CREDENTIAL, and 0 are always
         * supported, DEVICE_CREDENTIAL alone only from API 30, and BIOMETRIC_STRONG with
         * DEVICE_CREDENTIAL on every level except 28 and 29. Any other value gives false.
         */
        @JvmStatic
        fun isSupportedFeature(feature: Int): Boolean =
            when (feature) {
                Authenticators.BIOMETRIC_STRONG, Authenticators.BIOMETRIC_WEAK,
                Authenticators.BIOMETRIC_WEAK or Authenticators.DEVICE_CREDENTIAL, 0 -> true
                Authenticators.DEVICE_CREDENTIAL -> Build.VERSION.SDK_INT >= 30
                Authenticators.BIOMETRIC_STRONG or Authenticators.DEVICE_CREDENTIAL ->
                    Build.VERSION.SDK_INT < 28 || Build.VERSION.SDK_INT > 29
                else -> false
            }

        /**
         * Returns an immutable list holding exactly the one element, which may be null.
         */
        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> = Collections.singletonList(element)

        /**
         * Treats `element` as a context holding only itself: removing its own key leaves the empty
         * context, and removing any other key returns the element unchanged.
         */
        @JvmStatic
        fun minusKey(element: ContextElement, key: ContextKey<*>): ExecutionContext =
            if (element.key == key) EmptyExecutionContext.instance else element

        /**
         * Memory-maps the whole content behind `uri` read-only; returns null if the resolver gives
         * no descriptor or any `IOException` occurs.
         */
        @JvmStatic
        fun mapUriToBuffer(
            context: Context,
            uri: Uri,
        ): MappedByteBuffer? {
            try {
                // The `use` blocks close the descriptor and the stream on every path; a mapped
                // buffer stays valid after its channel is closed, so returning it from inside them
                // is fine.
                context.contentResolver.openFileDescriptor(uri, "r", null).use { parcelFd ->
                    parcelFd ?: return null

                    FileInputStream(parcelFd.fileDescriptor).use { inputStream ->
                        val fileChannel = inputStream.channel
                        val fileSize = fileChannel.size()
                        // The mapping covers offsets 0 to the channel size, so a 4096-byte file
                        // yields a 4096-byte buffer.
                        return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        /**
         * Makes the distance from the top of the view to the first baseline equal the requested
         * pixels. Below API 28 this is done by changing the top padding, and only when the request
         * exceeds the font's own top extent.
         */
        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
            // Negative distances are rejected with `IllegalArgumentException` before anything is
            // changed.
            if (firstBaselineToTopHeight < 0) throw IllegalArgumentException()
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewCompat.Api28Impl.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight)
            } else {
                val fontMetrics = textView.paint.fontMetricsInt
                // Font `top` and `ascent` are negative offsets above the baseline; `top` is used
                // when font padding is included because that padding already reserves the space
                // down to `top`.
                val fontTop =
                    if (textView.includeFontPadding) fontMetrics.top else fontMetrics.ascent
                // Example: with ascent -20 and a request of 30, the top padding becomes 30 + (-20)
                // = 10; a request of 20 or less leaves the padding as it is.
                if (firstBaselineToTopHeight > kotlin.math.abs(fontTop)) {
                    textView.setPadding(
                        textView.paddingLeft,
                        firstBaselineToTopHeight + fontTop,
                        textView.paddingRight,
                        textView.paddingBottom,
                    )
                }
            }
        }

        /**
         * Works the same way on every API level: it sets the bottom padding so the last baseline
         * sits the requested pixels above the bottom edge. The padding is changed only when the
         * request exceeds the font's bottom extent.
         */
        @JvmStatic
        fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
            if (lastBaselineToBottomHeight < 0) throw IllegalArgumentException()
            val fontBottom =
                if (textView.includeFontPadding) textView.paint.fontMetricsInt.bottom else textView.paint.fontMetricsInt.descent
            // `bottom` and `descent` are positive offsets below the baseline; example: with
            // descent 5 and a request of 12, the bottom padding becomes 12 - 5 = 7.
            if (lastBaselineToBottomHeight > kotlin.math.abs(fontBottom)) {
                textView.setPadding(
                    textView.paddingLeft,
                    textView.paddingTop,
                    textView.paddingRight,
                    lastBaselineToBottomHeight - fontBottom,
                )
            }
        }

        /**
         * From API 26 the platform tooltip is set directly; below that the work goes through
         * `TooltipCompatHandler`.
         */
        @JvmStatic
        fun setTooltipCompat(view: View, text: CharSequence?) {
            if (Build.VERSION.SDK_INT >= 26) {
                view.tooltipText = text
            } else {
                // A tooltip waiting to show for this same view is cancelled first, so it cannot
                // appear with the old text.
                val pendingHandler = TooltipCompatHandler.pendingHandler
                if (pendingHandler != null && pendingHandler.anchor == view) {
                    TooltipCompatHandler.setPendingHandler(null)
                }
                // Null or empty text removes the tooltip: any tooltip showing for this view is
                // hidden, and its long-click and hover listeners are removed.
                if (TextUtils.isEmpty(text)) {
                    val activeHandler = TooltipCompatHandler.activeHandler
                    if (activeHandler != null && activeHandler.anchor == view) {
                        activeHandler.hide()
                    }
                    view.setOnLongClickListener(null)
                    view.isLongClickable = false
                    view.setOnHoverListener(null)
                } else {
                    TooltipCompatHandler(view, text)
                }
            }
        }

        /**
         * Creates the coroutine from `block`, `receiver` and `completion`, runs it through the
         * interceptor and resumes it with the unit value; `block` must be a `ContinuationBase`, or
         * the cast throws.
         */
        @JvmStatic
        fun startCoroutineSafely(block: BinaryFunction, receiver: Resumable, completion: Resumable) {
            try {
                Resumer.resumeCancellable(
                    Helpers.intercept((block as ContinuationBase).create(receiver, completion)),
                    UnitValue.INSTANCE,
                    null,
                )
            } catch (th: Throwable) {
                // On any failure while starting, `completion` is first resumed with that failure
                // and the throwable is then rethrown, so both the continuation and the caller see
                // the error.
                completion.resumeWith(Helpers.failureOf(th))
                throw th
            }
        }

        /**
         * Uses the public method from API 29; on older levels it tries the same call once and
         * stops trying for the rest of the process if the method is missing.
         */
        @JvmStatic
        fun suppressLayoutCompat(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
            } else if (suppressLayoutSupported) {
                try {
                    group.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    // After this, suppression requests below API 29 are silently dropped.
                    suppressLayoutSupported = false
                }
            }
        }

        /**
         * Keeps at most the first 127 characters; for example a 200-character string becomes its
         * first 127, and a 127-character string is returned unchanged.
         */
        @JvmStatic
        fun truncateString(s: String): String {
            return if (s.length > 127) s.substring(0, 127) else s
        }

        /**
         * Reads the class-loader flag from the field's parcel annotation; a `LegacyParcelField`
         * annotation takes precedence over `ParcelField`.
         */
        @JvmStatic
        fun usesClassLoader(field: Field): Boolean {
            val legacyAnnotation = field.getAnnotation(LegacyParcelField::class.java)
            val annotation = field.getAnnotation(ParcelField::class.java)
            // For legacy fields the `useClassLoader` flag is used; for `ParcelField` fields the
            // `useValueParcel` flag plays the same role. A field with neither annotation throws
            // `IllegalStateException`.
            if (legacyAnnotation != null) {
                return legacyAnnotation.useClassLoader
            }
            if (annotation == null) {
                throw IllegalStateException()
            }
            return annotation.useValueParcel
        }

        /**
         * Runs a reflective check and turns its outcome into a Boolean. A false result is logged
         * under `name` when `name` is not null. A missing class or method is logged and reported
         * as false, and any other exception reaches the caller.
         */
        @JvmStatic
        fun guardReflection(name: String?, action: Producer): Boolean =
            try {
                // The producer must return a `Boolean`; any other value throws
                // `ClassCastException`.
                val result = action.invoke() as Boolean
                if (!result && name != null) {
                    Log.e("ReflectionGuard", name)
                }
                result
            } catch (ignored: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: ${name ?: ""}")
                false
            } catch (ignored: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: ${name ?: ""}")
                false
            }

        /**
         * On API 26 and 27 only, a non-null callback is wrapped in `TextViewCompat.OreoCallback`
         * for the view. An existing `OreoCallback` is never wrapped twice, and null or other API
         * levels return the argument unchanged.
         */
        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            return if ((Build.VERSION.SDK_INT >= 26) && (Build.VERSION.SDK_INT <= 27) &&
                (callback !is TextViewCompat.OreoCallback) && (callback != null)
            ) {
                TextViewCompat.OreoCallback(callback, view)
            } else {
                callback
            }
        }

        /**
         * Converts the holder to a platform crypto object, trying the cipher, then the signature,
         * then the MAC, then, on API 30 and above, the identity credential; the first one that is
         * not null wins, and null is returned when all are absent.
         */
        @JvmStatic
        fun toBiometricCryptoObject(crypto: CryptoHolder?): BiometricPrompt.CryptoObject? {
            if (crypto == null) {
                return null
            }
            val cipher = crypto.cipher
            if (cipher != null) {
                return CryptoObjectApi28.fromCipher(cipher)
            }
            val signature = crypto.signature
            if (signature != null) {
                return CryptoObjectApi28.fromSignature(signature)
            }
            val mac = crypto.mac
            if (mac != null) {
                return CryptoObjectApi28.fromMac(mac)
            }
            if (Build.VERSION.SDK_INT >= 30) {
                val credential = crypto.identityCredential
                if (credential != null) {
                    return CryptoObjectApi30.fromIdentityCredential(credential)
                }
            }
            return null
        }

        /**
         * Writes one annotated field of `parcel` into `out`: the annotation supplies the field id
         * and whether null is written, the field's Java type selects an internal encoding code,
         * and the matching branch writes a header and payload.
         */
        @JvmStatic
        @Throws(IllegalAccessException::class)
        fun writeFieldToParcel(parcel: AutoSafeParcelable, out: Parcel, field: Field, flags: Int) {
            // The id comes from `LegacyParcelField` when present, else from `ParcelField`; a field
            // with neither annotation throws `IllegalStateException` before anything is written.
            val id =
                if (field.getAnnotation(LegacyParcelField::class.java) != null) {
                    field.getAnnotation(LegacyParcelField::class.java).value
                } else if (field.getAnnotation(ParcelField::class.java) != null) {
                    field.getAnnotation(ParcelField::class.java).value
                } else {
                    throw IllegalStateException()
                }
            val nullable =
                if (field.getAnnotation(LegacyParcelField::class.java) != null) {
                    field.getAnnotation(LegacyParcelField::class.java).mayNull
                } else if (field.getAnnotation(ParcelField::class.java) != null) {
                    field.getAnnotation(ParcelField::class.java).mayNull
                } else {
                    throw IllegalStateException()
                }
            // The field is made accessible so private fields can be read; the earlier flag is put
            // back at the end of a normal return.
            val accessible = field.isAccessible
            field.isAccessible = true
            val type = field.type
            val componentType = type.componentType
            // Branch order matters: arrays are tested first, and `Bundle` comes before
            // `Parcelable` because a `Bundle` is itself `Parcelable`.
            val fieldType =
                if (type.isArray && componentType != null && Parcelable::class.java.isAssignableFrom(componentType)) {
                    13
                } else if (type.isArray && componentType != null && String::class.java.isAssignableFrom(componentType)) {
                    14
                } else if (type.isArray && componentType != null && java.lang.Byte.TYPE.isAssignableFrom(componentType)) {
                    15
                } else if (type.isArray && componentType != null && java.lang.Integer.TYPE.isAssignableFrom(componentType)) {
                    16
                } else if (Bundle::class.java.isAssignableFrom(type)) {
                    // A `Bundle` field is written with `writeBundle` rather than through the
                    // generic `Parcelable` branch.
                    4
                } else if (Parcelable::class.java.isAssignableFrom(type)) {
                    1
                } else if (IBinder::class.java.isAssignableFrom(type)) {
                    2
                } else if (IInterface::class.java.isAssignableFrom(type)) {
                    3
                } else if (type == List::class.java || type == ArrayList::class.java) {
                    // A `String` list uses the string-list encoding only when the class-loader
                    // flag is off. Boxed primitive lists get their compact encodings only when
                    // `useDirectList` is set; every other list falls to code 11.
                    if (getFieldElementClass(field) == String::class.java && !usesClassLoader(field)) {
                        5
                    } else if (getFieldElementClass(field) == Int::class.javaObjectType && usesDirectList(field)) {
                        6
                    } else if (getFieldElementClass(field) == Boolean::class.javaObjectType && usesDirectList(field)) {
                        7
                    } else if (getFieldElementClass(field) == Long::class.javaObjectType && usesDirectList(field)) {
                        8
                    } else if (getFieldElementClass(field) == Float::class.javaObjectType && usesDirectList(field)) {
                        9
                    } else if (getFieldElementClass(field) == Double::class.javaObjectType && usesDirectList(field)) {
                        10
                    } else {
                        11
                    }
                } else if (type == Map::class.java || type == HashMap::class.java) {
                    12
                } else if (type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType) {
                    // Primitive and boxed scalar types share a code, so an `int` field and an
                    // `Integer` field are written the same way.
                    17
                } else if (type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType) {
                    19
                } else if (type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType) {
                    18
                } else if (type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType) {
                    20
                } else if (type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType) {
                    21
                } else if (type == Byte::class.javaPrimitiveType || type == Byte::class.javaObjectType) {
                    23
                } else if (type == String::class.java) {
                    22
                } else {
                    // Types with no mapping abort the write with a `RuntimeException` naming the
                    // type.
                    throw RuntimeException("Type is not yet usable with SafeParcelUtil: $type")
                }

            when (fieldType) {
                1 -> {
                    val value = field.get(parcel) as Parcelable?
                    if (value == null) {
                        // For object-like values, null writes an empty header only if the
                        // annotation allows null; otherwise nothing at all is written for the
                        // field.
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        // The position returned by `beginObjectHeader` is handed to
                        // `finishObjectHeader` once the payload has been written, and the same
                        // pattern is used in every object branch below.
                        val pos = Helpers.beginObjectHeader(out, id)
                        value.writeToParcel(out, flags)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                2 -> {
                    val value = field.get(parcel) as IBinder?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeStrongBinder(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                3 -> {
                    val value = (field.get(parcel) as IInterface?)?.asBinder()
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeStrongBinder(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                4 -> {
                    val value = field.get(parcel) as Bundle?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeBundle(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                5 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<String>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeStringList(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                6 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<Int>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        // Compact primitive lists are written as an element count followed by one
                        // value per element; for example [3, 7] becomes the ints 2, 3, 7.
                        out.writeInt(value.size)
                        for (item in value) {
                            out.writeInt(item)
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                7 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<Boolean>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeInt(value.size)
                        for (item in value) {
                            // Booleans are stored as whole ints, 1 for true and 0 for false.
                            out.writeInt(if (item) 1 else 0)
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                8 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<Long>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeInt(value.size)
                        for (item in value) {
                            out.writeLong(item)
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                9 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<Float>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeInt(value.size)
                        for (item in value) {
                            out.writeFloat(item)
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                10 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as List<Double>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeInt(value.size)
                        for (item in value) {
                            out.writeDouble(item)
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                11 -> {
                    val fieldElementClass = getFieldElementClass(field)
                    // A list of `Parcelable` elements without the class-loader flag is written
                    // element by element with a length prefix. Any other list goes through
                    // `Parcel.writeList`, which records each value's type.
                    if (fieldElementClass != null && Parcelable::class.java.isAssignableFrom(fieldElementClass) &&
                        !usesClassLoader(field)
                    ) {
                        @Suppress("UNCHECKED_CAST")
                        val value = field.get(parcel) as List<Parcelable?>?
                        if (value == null) {
                            if (nullable) {
                                Helpers.writeHeader(out, id, 0)
                            }
                        } else {
                            val pos = Helpers.beginObjectHeader(out, id)
                            out.writeInt(value.size)
                            for (item in value) {
                                if (item == null) {
                                    // A null element is written as a 0 in place of a length, with
                                    // no payload after it.
                                    out.writeInt(0)
                                } else {
                                    // each element is prefixed by its written length
                                    val lenPos = out.dataPosition()
                                    // Placeholder for the element length; it is overwritten once
                                    // the element's size is known.
                                    out.writeInt(1)
                                    val itemPos = out.dataPosition()
                                    item.writeToParcel(out, flags)
                                    val datPos = out.dataPosition()
                                    // Example: if the element writes 12 bytes, the code goes back
                                    // to `lenPos`, stores 12 there, then returns to the end so the
                                    // next element follows directly.
                                    out.setDataPosition(lenPos)
                                    out.writeInt(datPos - itemPos)
                                    out.setDataPosition(datPos)
                                }
                            }
                            Helpers.finishObjectHeader(out, pos)
                        }
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val value = field.get(parcel) as List<Any?>?
                        if (value == null) {
                            if (nullable) {
                                Helpers.writeHeader(out, id, 0)
                            }
                        } else {
                            val pos = Helpers.beginObjectHeader(out, id)
                            out.writeList(value)
                            Helpers.finishObjectHeader(out, pos)
                        }
                    }
                }

                12 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as Map<Any?, Any?>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeMap(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                13 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as Array<Parcelable?>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeInt(value.size)
                        for (item in value) {
                            if (item == null) {
                                // Parcelable arrays use the same count, null-marker and
                                // length-prefix layout as the Parcelable list branch above.
                                out.writeInt(0)
                            } else {
                                val lenPos = out.dataPosition()
                                out.writeInt(1)
                                val itemPos = out.dataPosition()
                                item.writeToParcel(out, flags)
                                val datPos = out.dataPosition()
                                out.setDataPosition(lenPos)
                                out.writeInt(datPos - itemPos)
                                out.setDataPosition(datPos)
                            }
                        }
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                14 -> {
                    @Suppress("UNCHECKED_CAST")
                    val value = field.get(parcel) as Array<String>?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeStringArray(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                15 -> {
                    val value = field.get(parcel) as ByteArray?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeByteArray(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                16 -> {
                    val value = field.get(parcel) as IntArray?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeIntArray(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                17 -> {
                    val value = field.get(parcel) as Int?
                    if (value != null) {
                        // Scalar headers carry a fixed payload size, 4 bytes for int, boolean,
                        // float and byte, and 8 bytes for long and double. A null boxed scalar
                        // writes nothing, even when the annotation allows null.
                        Helpers.writeHeader(out, id, 4)
                        out.writeInt(value)
                    }
                }

                18 -> {
                    val value = field.get(parcel) as Long?
                    if (value != null) {
                        Helpers.writeHeader(out, id, 8)
                        out.writeLong(value)
                    }
                }

                19 -> {
                    val value = field.get(parcel) as Boolean?
                    if (value != null) {
                        Helpers.writeHeader(out, id, 4)
                        out.writeInt(if (value) 1 else 0)
                    }
                }

                20 -> {
                    val value = field.get(parcel) as Float?
                    if (value != null) {
                        Helpers.writeHeader(out, id, 4)
                        out.writeFloat(value)
                    }
                }

                21 -> {
                    val value = field.get(parcel) as Double?
                    if (value != null) {
                        Helpers.writeHeader(out, id, 8)
                        out.writeDouble(value)
                    }
                }

                22 -> {
                    val value = field.get(parcel) as String?
                    if (value == null) {
                        if (nullable) {
                            Helpers.writeHeader(out, id, 0)
                        }
                    } else {
                        val pos = Helpers.beginObjectHeader(out, id)
                        out.writeString(value)
                        Helpers.finishObjectHeader(out, pos)
                    }
                }

                23 -> {
                    val value = field.get(parcel) as Byte?
                    if (value != null) {
                        Helpers.writeHeader(out, id, 4)
                        // A byte is widened to a full int, matching the 4-byte size in its header.
                        out.writeInt(value.toInt())
                    }
                }

                else -> {}
            }
            // Not reached if an earlier step throws, such as the unsupported-type error.
            field.isAccessible = accessible
        }

        /**
         * Reads the presence flag written before the object; 0 means null, and any other value
         * means the creator reads the object that follows.
         */
        @JvmStatic
        fun readParcelable(
            parcel: Parcel,
            creator: Parcelable.Creator<*>,
        ): Any? = if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null

        /**
         * Writes 1 followed by the bundle, or just 0 for null, the layout that `readParcelable`
         * reads back.
         */
        @JvmStatic
        fun writeBundleNullable(
            parcel: Parcel,
            bundle: Bundle?,
        ) {
            if (bundle != null) {
                parcel.writeInt(1)
                bundle.writeToParcel(parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE)
            } else {
                parcel.writeInt(0)
            }
        }

        /**
         * Only `ParcelField` carries this flag; a field annotated only with `LegacyParcelField`
         * gives false.
         */
        @JvmStatic
        fun usesDirectList(field: Field): Boolean {
            return field.getAnnotation(ParcelField::class.java)?.useDirectList ?: false
        }

        /**
         * Attaches `exception` to `e` as suppressed, skipping the case where both are the same
         * object.
         */
        @JvmStatic
        fun addSuppressedCompat(e: Throwable, exception: Throwable) {
            if (e != exception) {
                val version = RuntimeVersion.version

                // When the runtime version is unknown or at least 19 the standard `addSuppressed`
                // is called; on older versions the reflected method is used if present, and
                // otherwise nothing is recorded.
                if (version == null || version >= 19) {
                    e.addSuppressed(exception)
                } else {
                    val addSuppressed = SuppressedAccess.addSuppressedMethod
                    addSuppressed?.invoke(e, exception)
                }
            }
        }

        /**
         * Maps view visibility to a code: visible views with zero alpha get the same code as
         * invisible views, 4. Visible views otherwise get 2, gone views 3, and any other
         * visibility value throws.
         */
        @JvmStatic
        fun getViewCompatVisibility(view: View): Int {
            return when {
                view.alpha == 0f && view.visibility == View.VISIBLE -> 4
                view.visibility == View.VISIBLE -> 2
                view.visibility == View.INVISIBLE -> 4
                view.visibility == View.GONE -> 3
                else -> throw IllegalArgumentException("Unknown visibility ${view.visibility}")
            }
        }

        /**
         * Returns null for a null handler; otherwise it builds a dynamic proxy implementing only
         * interface `c`, using this class's class loader, and checks the result with `c.cast`.
         */
        @JvmStatic
        fun newProxyOf(c: Class<*>, handler: InvocationHandler?): Any? {
            return if (handler == null) {
                null
            } else {
                Proxy.newProxyInstance(
                    CompatStatement::class.java.classLoader,
                    arrayOf<Class<*>>(c),
                    handler,
                ).let { proxy -> c.cast(proxy) }
            }
        }

        /**
         * Bounds are checked before order: (2, 5, size 4) throws `IndexOutOfBoundsException`, (3,
         * 1, size 4) throws `IllegalArgumentException`, and (4, 4, size 4) passes as an empty
         * range.
         */
        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        /**
         * Checks a permission for this process and then, if the permission maps to an app op,
         * checks that op as well. The result is `PERMISSION_GRANTED` when both pass,
         * `PERMISSION_DENIED` when the permission or a package name is missing, and -2 when the op
         * mode is not allowed.
         */
        @JvmStatic
        fun checkOpPermission(context: Context, opName: String): Int {
            val pid = Process.myPid()
            val uid = Process.myUid()
            var packageName: String? = context.packageName

            val permissionResult: Int = context.checkPermission(opName, pid, uid)
            var result = PackageManager.PERMISSION_DENIED
            // A denied runtime permission returns `PERMISSION_DENIED` without consulting app ops.
            if (permissionResult != PackageManager.PERMISSION_DENIED) {
                // A permission with no matching app op is granted on the permission check alone.
                val op: String? = AppOpsHelper.permissionToOp(opName)

                if (op != null) {
                    // Without a package name from the context, the first package registered for
                    // this uid is used, and a uid with no packages is reported as denied.
                    if (packageName == null) {
                        val packages = context.packageManager.getPackagesForUid(uid)
                        if (packages == null || packages.size <= 0) {
                            return result
                        }
                        packageName = packages[0]
                    }

                    val currentUid = Process.myUid()
                    val currentPackageName = context.packageName
                    var mode: Int
                    // `currentUid` and `uid` both come from `Process.myUid`, so the branch turns
                    // on the package name; it differs when that name was taken from the package
                    // manager because the context had none.
                    if (currentUid == uid && Objects.equals(currentPackageName, packageName)) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            val appOpsManager = AppOpsHelper29.getManager(context)
                            // From API 29 the op is checked first for the calling uid and package,
                            // then, only if that is allowed, for this uid under the context's op
                            // package name; both checks must pass.
                            mode = AppOpsHelper29.checkOp(appOpsManager, op, Binder.getCallingUid(), packageName)
                            if (mode == AppOpsManager.MODE_ALLOWED) {
                                mode = AppOpsHelper29.checkOp(
                                    appOpsManager,
                                    op,
                                    uid,
                                    AppOpsHelper29.getOpPackageName(context),
                                )
                            }
                        } else {
                            mode = AppOpsHelper.noteOp(
                                AppOpsHelper.getSystemService(context, AppOpsManager::class.java),
                                op,
                                packageName,
                            )
                        }
                    } else {
                        // On the other path the op is noted through `AppOpsHelper.noteOp` rather
                        // than only checked.
                        mode = AppOpsHelper.noteOp(
                            AppOpsHelper.getSystemService(context, AppOpsManager::class.java),
                            op,
                            packageName,
                        )
                    }
                    // Ignored, errored or default modes all count as not allowed.
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        return -2
                    }
                }
                // Reached when the permission passed and either no op applies or the op mode was
                // allowed.
                result = PackageManager.PERMISSION_GRANTED
            }
            return result
        }

        /**
         * Does nothing for null. Without a pending error, a failure in `close` propagates; with a
         * pending error `e`, a close failure is attached to `e` as suppressed and not thrown.
         */
        @JvmStatic
        fun closeWithSuppressed(closeable: Closeable?, e: Throwable?) {
            if (closeable == null) return
            if (e == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (th: Throwable) {
                    addSuppressedCompat(e, th)
                }
            }
        }

        /**
         * Swallows only `IOException` from `close`; other throwables still propagate.
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ignored: IOException) {
                    // ignore
                }
            }
        }

        /**
         * Copies a raw resource into `output` through `copyStreamToFile`; a missing resource
         * throws from `openRawResource`, and the `finally` step then has no stream to close.
         */
        @JvmStatic
        fun copyRawResourceToFile(
            output: File,
            resources: Resources,
            resId: Int,
        ): Boolean {
            var stream: InputStream? = null
            try {
                stream = resources.openRawResource(resId)
                return copyStreamToFile(output, stream)
            } finally {
                // The resource stream is closed here because `copyStreamToFile` leaves its input
                // open.
                closeQuietly(stream)
            }
        }

        /**
         * Overwrites `output` with everything read from `stream` and returns true, or logs and
         * returns false on `IOException`; the input stream is left open for the caller.
         */
        @JvmStatic
        fun copyStreamToFile(
            output: File,
            stream: InputStream,
        ): Boolean {
            // Disk writes are allowed under StrictMode for this thread during the copy, and the
            // previous policy is put back in `finally` on every path.
            val oldPolicy = StrictMode.allowThreadDiskWrites()
            var outputStream: FileOutputStream? = null
            try {
                // Passing false truncates any existing file rather than appending to it.
                outputStream = FileOutputStream(output, false)
                val buffer = ByteArray(1024)
                // Reads in 1024-byte chunks until `read` returns -1; for example a 2500-byte
                // stream takes reads of 1024, 1024 and 452 bytes.
                while (true) {
                    val readLen = stream.read(buffer)
                    if (readLen != -1) {
                        outputStream.write(buffer, 0, readLen)
                    } else {
                        break
                    }
                }
                return true
            } catch (e: IOException) {
                Log.e(
                    "TypefaceCompatUtil",
                    "Error copying resource contents to temp file: " + e.message,
                )
                return false
            } finally {
                closeQuietly(outputStream)
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        /**
         * Creates an AES key under the alias "androidxBiometric" in the Android key store and
         * returns a holder with a cipher already initialised for encryption with that key. Any of
         * the listed key-store or crypto exceptions is logged and gives null.
         */
        @JvmStatic
        fun createFakeCryptoObject(): CryptoHolder? {
            try {
                val androidKeyStore = KeyStore.getInstance("AndroidKeyStore")
                // The Android key store must be loaded, here with no parameters, before keys can
                // be read from it.
                androidKeyStore.load(null)
                val keyBuilder =
                    KeyGenApi23.newKeyBuilder(
                        "androidxBiometric",
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                    )
                KeyGenApi23.setBlockModes(keyBuilder)
                KeyGenApi23.setEncryptionPaddings(keyBuilder)
                val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                KeyGenApi23.initKeyGenerator(keyGenerator, KeyGenApi23.build(keyBuilder))
                keyGenerator.generateKey()
                // The key is read back by the alias it was just generated under, so the alias
                // given to the builder and the one used here must match.
                val secretKey = androidKeyStore.getKey("androidxBiometric", null) as SecretKey?
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The cipher is initialised in encrypt mode, so the holder can be used to encrypt
                // only.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                return CryptoHolder(cipher)
            } catch (e: NoSuchPaddingException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: NoSuchAlgorithmException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: CertificateException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: KeyStoreException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: InvalidKeyException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: InvalidAlgorithmParameterException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: UnrecoverableKeyException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: IOException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            } catch (e: NoSuchProviderException) {
                Log.w("CryptoObjectUtils", "Failed to create fake crypto object.", e)
            }
            return null
        }

        /**
         * Below API 28, records each new key event on the view and reports whether its key code
         * has a captured target view; on API 28 and above it always returns false.
         */
        @JvmStatic
        fun isKeyEventPending(view: View, event: KeyEvent): Boolean {
            var handled = false
            if (Build.VERSION.SDK_INT < 28) {
                // Per-view state is kept in a view tag and created lazily with every field empty.
                var state = view.getTag(2131296464) as UnhandledKeyState?
                var reference: WeakReference<View>? = null
                if (state == null) {
                    state = UnhandledKeyState()
                    state.listenerViewMap = null
                    state.capturedKeys = null
                    state.lastDispatchedEvent = null
                    view.setTag(2131296464, state)
                }
                val lastEvent = state.lastDispatchedEvent
                // The last event is held weakly; the same event object seen again skips all of the
                // work below and returns false.
                if (lastEvent == null || lastEvent.get() !== event) {
                    state.lastDispatchedEvent = WeakReference(event)
                    var capturedKeys = state.capturedKeys
                    if (capturedKeys == null) {
                        capturedKeys = SparseArray()
                        state.capturedKeys = capturedKeys
                    }
                    // On key-up the captured entry for that key code is taken and removed, so a
                    // key is released from capture once its up event arrives.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val index = capturedKeys.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            reference = capturedKeys.valueAt(index)
                            capturedKeys.removeAt(index)
                        }
                    }
                    if (reference == null) {
                        // For other actions, or when key-up found nothing, the entry is only
                        // looked up and stays in place.
                        reference = capturedKeys.get(event.keyCode)
                    }
                    if (reference != null) {
                        val target = reference.get()
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(2131296465) as ArrayList<*>?
                            if (listeners != null) {
                                val last = listeners.size - 1
                                if (last >= 0) {
                                    // the stored listener cannot be cast to the listener type
                                    listeners[last]!!.javaClass
                                    throw ClassCastException()
                                }
                            }
                        }
                        // Any captured reference for the key, even one whose view is gone or
                        // detached, makes the result true.
                        handled = true
                    }
                }
            }
            return handled
        }

        /**
         * Dispatches a key event on behalf of a window callback, following the platform order for
         * activities and dialogs below API 28. From API 28, and for other callbacks, it mostly
         * delegates to `component`; a null component always gives false.
         */
        @JvmStatic
        fun dispatchKeyEventCompat(
            component: KeyDispatchComponent?,
            view: View?,
            callback: Window.Callback?,
            event: KeyEvent,
        ): Boolean {
            var handled = false
            if (component == null) {
                return false
            }
            // From API 28 the component's own dispatch does all of the work.
            if (Build.VERSION.SDK_INT >= 28) {
                return component.superDispatchKeyEvent(event)
            }
            if (callback is Activity) {
                val activity = callback
                // Activities are told about user interaction before any dispatch, as the platform
                // does.
                activity.onUserInteraction()
                val window = activity.window
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // The action bar's `onMenuKeyEvent` is looked up once per process; if it
                        // is missing or the call fails, the menu key continues down the normal
                        // path.
                        if (!menuKeyChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod(
                                    "onMenuKeyEvent",
                                    KeyEvent::class.java,
                                )
                            } catch (e: NoSuchMethodException) {
                            }
                            menuKeyChecked = true
                        }
                        val method = onMenuKeyEventMethod
                        if (method != null) {
                            try {
                                val result = method.invoke(actionBar, event)
                                if (result != null) {
                                    handled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                            } catch (e: InvocationTargetException) {
                            }
                        }
                        // A true result from the action bar consumes the menu key before the
                        // window sees it.
                        if (handled) return true
                    }
                }
                // Order: window views first, then the unhandled-key listeners on the decor view,
                // and finally the event's default dispatch with the activity as receiver.
                return if (window.superDispatchKeyEvent(event)) true
                else {
                    val decor = window.decorView
                    if (KeyDispatch.dispatchUnhandledKeyEvent(decor, event)) true
                    else {
                        event.dispatch(activity, decor?.keyDispatcherState, activity)
                    }
                }
            }
            if (callback is Dialog) {
                val dialog = callback
                // The dialog's private key listener field is looked up once; if it is missing, the
                // listener step is skipped for every dialog.
                if (!dialogFieldChecked) {
                    try {
                        val keyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        dialogKeyListenerField = keyListenerField
                        keyListenerField.isAccessible = true
                    } catch (e: NoSuchFieldException) {
                    }
                    dialogFieldChecked = true
                }
                val keyListenerField = dialogKeyListenerField
                val keyListener = if (keyListenerField != null) {
                    try {
                        keyListenerField.get(dialog) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        null
                    }
                } else null
                // A key listener that returns true consumes the event before the dialog's window
                // sees it.
                return if (keyListener != null &&
                    keyListener.onKey(dialog, event.keyCode, event)
                ) true
                else {
                    // The dialog must have a window here, or the non-null assertion throws.
                    val window = dialog.window!!
                    if (window.superDispatchKeyEvent(event)) true
                    else {
                        val decor = window.decorView
                        if (KeyDispatch.dispatchUnhandledKeyEvent(decor, event)) true
                        else {
                            event.dispatch(dialog, decor?.keyDispatcherState, dialog)
                        }
                    }
                }
            }
            // For any other callback, the view's unhandled-key listeners get the event first, then
            // `component`.
            return if (view != null && KeyDispatch.dispatchUnhandledKeyEvent(view, event)) true
            else component.superDispatchKeyEvent(event)
        }

        /**
         * Requires an exact match of the return type with the container's class; a subclass or
         * superclass return type gives false.
         */
        @JvmStatic
        fun returnsType(method: Method, container: ClassBasedDeclarationContainer): Boolean {
            return method.returnType == container.jClass
        }

        /**
         * Renders each byte as printable ASCII. Quote, apostrophe, backslash and common control
         * bytes become their backslash escapes, and every other byte becomes a three-digit octal
         * escape.
         */
        @JvmStatic
        fun escapeBytes(bytes: ByteString): String {
            val builder = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                // `byteAt` gives a signed byte, so values 128 to 255 arrive here negative; the
                // masks in the octal branch still give the unsigned digits.
                val value = bytes.byteAt(i).toInt()
                when (value) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        // Only the printable range 32 to 126 is copied as is; 127 and all bytes
                        // below 32 without a named escape are written in octal.
                        if (value >= 32 && value <= 126) {
                            builder.append(value.toChar())
                        } else {
                            // three-digit octal escape
                            builder.append('\\')
                            // Example: byte 200 arrives as -56; the digits computed are 3, 1 and
                            // 0, giving "\310", and byte 0 gives "\000".
                            builder.append(((value ushr 6 and 3) + 48).toChar())
                            builder.append(((value ushr 3 and 7) + 48).toChar())
                            builder.append(((value and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class,
        )
        /**
         * Locates the WebView implementation's class loader, then calls the static
         * `createWebViewProviderFactory` of its support-library glue class and returns the result
         * as an `InvocationHandler`.
         */
        fun loadWebViewProviderFactory(): InvocationHandler {
            val webViewClassLoader: ClassLoader?
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 the class loader comes from the public `WebView` method.
                webViewClassLoader = WebView.getWebViewClassLoader()
            } else {
                // Below API 28 the hidden static `getFactory` method is called, and the loader
                // that defined the returned factory object is used; any reflection failure is
                // wrapped in `RuntimeException`.
                val factory: Any? = try {
                    val method = WebView::class.java.getDeclaredMethod("getFactory")
                    method.isAccessible = true
                    method.invoke(null)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException(e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                webViewClassLoader = factory!!.javaClass.classLoader
            }
            // The glue class is loaded without running its initialiser; invoking its static method
            // then initialises it.
            return Class.forName(
                "org.chromium.support_lib_glue.SupportLibReflectionUtil",
                false,
                webViewClassLoader,
            ).getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
        }

        /**
         * Treats `element` as a single-element context: it returns itself for its own key and null
         * for any other key.
         */
        @JvmStatic
        fun getKeyElement(element: ContextElement, key: ContextKey<*>): ContextElement? =
            if (element.key != key) null else element

        /**
         * Finds the element class of a list field for `writeFieldToParcel`: explicit annotation
         * values come first, then the field's generic type argument.
         */
        @JvmStatic
        fun getFieldElementClass(field: Field): Class<*>? {
            val legacyAnnotation = field.getAnnotation(LegacyParcelField::class.java)
            val annotation = field.getAnnotation(ParcelField::class.java)
            // Precedence: the legacy `subClass`, then the legacy `subType` name resolved with
            // `Class.forName`, then the `ParcelField` `subClass`. Each counts only when it differs
            // from its default marker (the annotation class itself, "undefined", or
            // `SafeParcelable`).
            val elementClass: Class<*>? =
                if (legacyAnnotation != null && legacyAnnotation.subClass != LegacyParcelField::class) {
                    legacyAnnotation.subClass.java
                } else if (legacyAnnotation != null && "undefined" != legacyAnnotation.subType) {
                    try {
                        Class.forName(legacyAnnotation.subType)
                    } catch (e: ClassNotFoundException) {
                        throw IllegalArgumentException(e)
                    }
                } else if (annotation != null && annotation.subClass != SafeParcelable::class) {
                    annotation.subClass.java
                } else {
                    null
                }
            // without an explicit element class, fall back to the generic type argument
            if (elementClass == null && !field.isAnnotationPresent(LegacyParcelField::class.java)) {
                val genericType = field.genericType
                // Fallback for fields without a legacy annotation: a field declared as
                // `List<String>` gives `String`. A nested or wildcard argument is not a `Class`,
                // so it gives null.
                if (genericType is ParameterizedType && genericType.actualTypeArguments.size >= 1) {
                    val typeArgument = genericType.actualTypeArguments[0]
                    if (typeArgument is Class<*>) {
                        return typeArgument
                    }
                }
                return null
            }
            return elementClass
        }
    }
}
