/*
 * Static one-line helpers that construct platform objects, set an EditorInfo field or forward
 * attribute-saving calls to RecyclerView and ViewPager2. The class keeps no state, so its methods
 * can be called in any order.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Wraps the given package name, pid and uid in a new RemoteUserInfo, passing them on
     * unchecked.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Returns a new, not yet completed future that the caller must complete.
     */
    public static CompletableFuture createCompletableFuture() {
        return new CompletableFuture();
    }

    /**
     * Does nothing and has no effect when called.
     */
    public static void noOp() {
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the array reference itself, so later changes to the caller's array show through
        // editorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void saveRecyclerViewAttributeData(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        // Forwards every argument unchanged; typedArray is not recycled here.
        recyclerView.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static void saveViewPagerAttributeData(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        // Same forwarding as the RecyclerView helper, for ViewPager2.
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }
}
