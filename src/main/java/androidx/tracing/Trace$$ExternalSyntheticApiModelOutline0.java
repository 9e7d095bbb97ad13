/*
 * Static one-line forwarders reach platform calls through this class: building a class loader or a
 * comparator-ordered priority queue, and checking, requesting or asking for a rationale for a
 * permission on a PermissionsActivity. No state is shared.
 */
package androidx.tracing;

import com.nabinbhandari.android.permissions.PermissionsActivity;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.PriorityQueue;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m() {
    }

    /**
     * The returned loader searches its own path str before delegating to the parent.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static /* synthetic */ int m(PermissionsActivity permissionsActivity, String str) {
        return permissionsActivity.checkSelfPermission(str);
    }

    public static /* synthetic */ PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * The code i comes back with the request's result.
     */
    public static /* synthetic */ void m(PermissionsActivity permissionsActivity, String[] strArr, int i) {
        permissionsActivity.requestPermissions(strArr, i);
    }

    public static /* synthetic */ boolean m_2(PermissionsActivity permissionsActivity, String str) {
        return permissionsActivity.shouldShowRequestPermissionRationale(str);
    }
}
