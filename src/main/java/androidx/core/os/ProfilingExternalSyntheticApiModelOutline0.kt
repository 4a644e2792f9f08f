/*
 * Wraps platform builder constructors and nullable casts to platform interfaces in static
 * functions. Each one makes a single call and keeps no state, so they can be called in any order.
 */
package androidx.core.os

import android.content.ClipData
import android.graphics.ImageDecoder
import android.graphics.text.LineBreakConfig
import android.os.OutcomeReceiver
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.WindowInsets

// Outlined calls into newer platform APIs, kept apart so callers load on older API levels.
object ProfilingExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun toImageDecoderListener(obj: Any?): ImageDecoder.OnHeaderDecodedListener? {
        // A null argument passes through as null, but a non-null object of any other type throws
        // ClassCastException.
        return obj as ImageDecoder.OnHeaderDecodedListener?
    }

    @JvmStatic
    fun newLineBreakConfigBuilder(): LineBreakConfig.Builder {
        return LineBreakConfig.Builder()
    }

    @JvmStatic
    fun toOutcomeReceiver(obj: Any?): OutcomeReceiver<*, *>? {
        // The star projections mean the receiver's result and error types are not checked here, so
        // the caller must know them.
        return obj as OutcomeReceiver<*, *>?
    }

    @JvmStatic
    fun newPrecomputedTextParamsBuilder(paint: TextPaint?): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(paint)
    }

    @JvmStatic
    fun newContentInfoBuilder(clip: ClipData?, source: Int): ContentInfo.Builder {
        // The source value is forwarded without checks to the ContentInfo builder.
        return ContentInfo.Builder(clip, source)
    }

    @JvmStatic
    fun newContentInfoBuilderFrom(contentInfo: ContentInfo?): ContentInfo.Builder {
        // Starts a builder seeded with the fields of an existing ContentInfo, so a copy can be
        // edited.
        return ContentInfo.Builder(contentInfo)
    }

    @JvmStatic
    fun doNothing() {}

    @JvmStatic
    fun newWindowInsetsBuilder(): WindowInsets.Builder {
        return WindowInsets.Builder()
    }
}
