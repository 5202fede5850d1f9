/*
 * Robolectric checks of app-wide rules. AppConfig settings outlive the singleton, the package name
 * selects its branches, a spinner variant restarts its animation, and StateMachine counts active
 * activities to decide background.
 */
package com.norrebex.cloudvideo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.util.EvmProgress;
import com.norrebex.cloudvideo.util.PackageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void settingsSurviveRestart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(ctx).setPnsAddress("pns.example:8080");
        AppConfig.getInstance(ctx).setUserLoginName("13800000000");
        // a restart: the process (and the singleton) is gone, the preferences stay
        Field f = AppConfig.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        AppConfig config = AppConfig.getInstance(ctx);
        assertEquals("13800000000", config.getUserLoginName());
        // A DMS address that was never set reads as empty. The H5 address is built from the stored
        // PNS address with an http scheme and an h5 path.
        assertEquals("", config.getDmsAddress());
        assertEquals("http://pns.example:8080/h5/", config.getH5Address());
    }

    @Test
    public void packageBranches() {
        assertEquals("com.norrebex.cloudvideo.xingcun", MainApp.mPackageNanme);
        PackageConfig xingcun = new PackageConfig(MainApp.mPackageNanme);
        // The build's own package name must turn on the in-version flag and its own branch, but
        // none of the other variant branches.
        assertTrue(xingcun.getPackageInVersion() && xingcun.gotoPackageByXingCun());
        assertFalse(xingcun.gotoPackageByVal() || xingcun.getZhongYuanVersion());
        PackageConfig village = new PackageConfig("com.norrebex.cloudvideo.village");
        assertTrue(village.getPackageInVersion() && village.gotoPackageByVal());
        assertFalse(village.gotoPackageByXingCun());
    }

    @Test
    public void zhongyuanSpinnerAnimatesWhenShownAgain() {
        String pkg = MainApp.mPackageNanme;
        MainApp.mPackageNanme = "com.norrebex.cloudvideo.zhongyuan";
        try {
            EvmProgress spinner = new EvmProgress(RuntimeEnvironment.getApplication());
            // Visible, gone, then visible again: the drawable must be running after the second
            // show, not just the first.
            spinner.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            assertTrue(((AnimationDrawable) spinner.getDrawable()).isRunning());
        } finally {
            MainApp.mPackageNanme = pkg;
        }
    }

    @Test
    public void backgroundWhenNoActivityIsStarted() throws Exception {
        Field f = StateMachine.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // a fresh process
        // A new machine with no active activities counts as background. The count must return to
        // zero, not merely drop, before it is background again.
        StateMachine sm = StateMachine.getInstance();
        assertTrue(sm.isBackground());
        sm.addActiveActivity();
        sm.addActiveActivity();
        sm.removeActiveActivity();
        assertFalse(sm.isBackground());
        sm.removeActiveActivity();
        assertTrue(sm.isBackground());
    }
}
