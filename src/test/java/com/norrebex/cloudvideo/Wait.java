package com.norrebex.cloudvideo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the server or a stand-in has answered (replies come on other threads). */
public class Wait {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** done is called once per pass, after the looper has run, so it may take what it checks. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Until the latest toast says text. */
    public static void toast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity's fragment of that type, once its view is made; also a page nested in a fragment. */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) throws Exception {
        Fragment[] found = new Fragment[1];
        until(() -> {
            find(a.getSupportFragmentManager().getFragments(), type, found);
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void find(List<Fragment> fragments, Class<?> type, Fragment[] found) {
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (type.isInstance(f) && f.getView() != null) {
                found[0] = f;
            }
            if (f != null && f.isAdded()) {
                find(f.getChildFragmentManager().getFragments(), type, found);
            }
        }
    }
}
