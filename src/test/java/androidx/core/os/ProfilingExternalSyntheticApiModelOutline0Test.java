/*
 * Robolectric checks on the static helpers of ProfilingExternalSyntheticApiModelOutline0: its
 * builder factories must yield platform builders that build, and its two casts must hand back the
 * same object, pass null through and refuse other types.
 */
package androidx.core.os;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.ClipData;
import android.graphics.ImageDecoder;
import android.os.OutcomeReceiver;
import android.text.TextPaint;
import android.view.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilingExternalSyntheticApiModelOutline0Test {
    @Test
    public void buildersComeBack() {
        // Only non-null results are checked, not the content of what is built.
        assertNotNull(ProfilingExternalSyntheticApiModelOutline0.newLineBreakConfigBuilder().build());
        assertNotNull(ProfilingExternalSyntheticApiModelOutline0.newPrecomputedTextParamsBuilder(new TextPaint()).build());
        assertNotNull(ProfilingExternalSyntheticApiModelOutline0.newWindowInsetsBuilder().build());
        // A plain-text ClipData with SOURCE_APP gives a real ContentInfo for the copy-from factory
        // below.
        ContentInfo info = ProfilingExternalSyntheticApiModelOutline0
                .newContentInfoBuilder(ClipData.newPlainText("label", "text"), ContentInfo.SOURCE_APP).build();
        assertNotNull(ProfilingExternalSyntheticApiModelOutline0.newContentInfoBuilderFrom(info).build());
    }

    @Test
    public void castsPassNullAndTheirTypeAndRefuseAnother() {
        // Lambdas make real instances of both functional interfaces.
        ImageDecoder.OnHeaderDecodedListener listener = (decoder, imageInfo, source) -> { };
        OutcomeReceiver<String, Exception> receiver = result -> { };
        // assertSame shows the casts return their argument itself rather than a wrapper.
        assertSame(listener, ProfilingExternalSyntheticApiModelOutline0.toImageDecoderListener(listener));
        assertSame(receiver, ProfilingExternalSyntheticApiModelOutline0.toOutcomeReceiver(receiver));
        assertNull(ProfilingExternalSyntheticApiModelOutline0.toImageDecoderListener(null));
        assertNull(ProfilingExternalSyntheticApiModelOutline0.toOutcomeReceiver(null));
        // The helpers accept any object, so wrong types compile and only fail at the cast;
        // receiver.hashCode() is boxed to an Integer.
        assertThrows(ClassCastException.class, () -> ProfilingExternalSyntheticApiModelOutline0.toImageDecoderListener("text"));
        assertThrows(ClassCastException.class, () -> ProfilingExternalSyntheticApiModelOutline0.toOutcomeReceiver(receiver.hashCode()));
    }
}
