/*
 * Checks that three statically imported helpers reach the platform: one sets EditorInfo's MIME
 * types, one builds a RemoteUserInfo from a package, pid and uid, and one returns a
 * CompletableFuture that is not yet done.
 */
package androidx.tracing;

import static androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceWrappersTest {
    @Test
    public void wrappersMakeTheirPlatformCalls() {
        EditorInfo info = new EditorInfo();
        String[] types = {"image/png"};
        setContentMimeTypes(info, types);
        assertSame(types, info.contentMimeTypes);
        var u = createRemoteUserInfo("p", 12, 34);
        assertEquals("p 12 34", u.getPackageName() + " " + u.getPid() + " " + u.getUid());
        assertFalse(createCompletableFuture().isDone());
    }
}
