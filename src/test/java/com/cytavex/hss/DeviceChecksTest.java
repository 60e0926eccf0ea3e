/*
 * Exercises the root, emulator and debuggable checks under Robolectric by changing the values they
 * read: build tags and fields through ShadowBuild, installed packages through the shadow package
 * manager, and the flags of the application's ApplicationInfo. Each test first shows a check false
 * on an untouched or real-device-like state, then changes one input and shows it true, so a check
 * that always answered true would fail.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device checks the SDK makes before it plays or stores protected content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceChecksTest {
    /**
     * The Robolectric application context; the package and debuggable tests change its package
     * manager and ApplicationInfo in place.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aBuildSignedWithTestKeysIsRooted() {
        ShadowBuild.setTags("release-keys");
        assertFalse(RootChecker.hasTestKeys());

        // The tags need only contain test-keys among their comma-separated entries, and
        // hasTestKeys alone is enough for isRooted to report the build as rooted.
        ShadowBuild.setTags("dev-keys,test-keys");
        assertTrue(RootChecker.hasTestKeys());
        assertTrue(RootChecker.isRooted(context));
    }

    @Test
    public void anInstalledRootManagerMeansRooted() {
        // The shadow package manager starts without this package, so the check is false until it
        // is installed below.
        assertFalse(RootChecker.hasRootPackage(context));

        PackageInfo supersu = new PackageInfo();
        supersu.packageName = "eu.chainfire.supersu";
        shadowOf(context.getPackageManager()).installPackage(supersu);

        assertTrue(RootChecker.hasRootPackage(context));
        // All three entry points report the same installed package, so the root-package result
        // reaches DeviceChecker and DeviceIntegrity as well.
        assertTrue(DeviceChecker.isRooted(context));
        assertTrue(DeviceIntegrity.isCompromised(context));
    }

    @Test
    public void anEmulatorBuildIsCompromised() {
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        assertFalse(DeviceIntegrity.isEmulator());

        // Only the hardware value differs from the device profile above, so this one field is
        // enough to mark an emulator.
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceIntegrity.isEmulator());
    }

    @Test
    public void aDebuggableBuildIsSeen() {
        // The flag is cleared and then set on the context's own ApplicationInfo, so isDebuggable
        // must read it at each call for both assertions to pass.
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(DeviceChecker.isDebuggable(context));

        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DeviceChecker.isDebuggable(context));
    }
}
