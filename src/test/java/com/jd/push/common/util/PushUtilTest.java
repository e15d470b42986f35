/*
 * Tests CommonUtil's device token and uuid and RomUtil's ROM detection, setting Build fields and
 * the secure Android id through Robolectric shadows and reflection. Both utilities hold static
 * state. setUp clears the privacy and foreground flags, the in-memory token (empty means not yet
 * computed), and RomUtil's name, version, channel name and device code, so no test sees another's
 * values. The token is random and unstored until the user has consented and the app is in the
 * foreground. After that it is a device fingerprint that is saved and read back.
 */
package com.jd.push.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.weltetia.sdk.baseinfo.BaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BaseInfo.setAgreedPrivacy(false);
        BaseInfo.setAppForeground(false);
        // An empty token makes the next getJdChannelDt compute one again instead of returning the
        // held value.
        CommonUtil.jdChannelDt = "";
        for (String field : new String[]{"sName", "sVersion", "channelName"}) {
            ReflectionHelpers.setStaticField(RomUtil.class, field, null);
        }
        ReflectionHelpers.setStaticField(RomUtil.class, "device", 0);
    }

    @Test
    public void deviceTokenWithoutConsentIsRandomAndNeverStored() {
        String token = CommonUtil.getJdChannelDt(app);
        // The shape is "JD2" followed by 39 hex digits. An empty stored token shows nothing was
        // persisted.
        assertTrue(token, token.matches("JD2[0-9a-f]{39}"));
        assertEquals("", PushSPUtil.getToken(app, 7));

        // consent alone is not enough: the app must also be in the foreground
        BaseInfo.setAgreedPrivacy(true);
        // Clears the held token so the call computes again. The new value differs, so a fresh
        // random token is drawn each time one is computed.
        CommonUtil.jdChannelDt = "";
        String second = CommonUtil.getJdChannelDt(app);
        assertTrue(second, second.matches("JD2[0-9a-f]{39}"));
        assertNotEquals(token, second);
        assertEquals("", PushSPUtil.getToken(app, 7));
    }

    @Test
    public void deviceTokenWithConsentIsTheFingerprintAndKept() {
        // Each field contributes one digit, the last digit of its length, as the trailing notes
        // show: "goldfish_x86" has 12 characters, giving 2. In field order the digits read
        // 263174606243.
        ShadowBuild.setBoard("goldfish_x86");      // 12 -> 2
        ShadowBuild.setBrand("google");            // 6
        ShadowBuild.setDevice("emu");              // 3
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "QSR1.210820"); // 11 -> 1
        ReflectionHelpers.setStaticField(Build.class, "HOST", "builder");        // 7
        ShadowBuild.setId("QSR1");                 // 4
        ShadowBuild.setManufacturer("Xiaomi");     // 6
        ShadowBuild.setModel("M2012K11AC");        // 10 -> 0
        ShadowBuild.setProduct("alioth");          // 6
        ShadowBuild.setTags("release-keys");       // 12 -> 2
        ShadowBuild.setType("user");               // 4
        ReflectionHelpers.setStaticField(Build.class, "USER", "android-build");  // 13 -> 3
        // The Android id is appended to the digits as it stands.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        BaseInfo.setAgreedPrivacy(true);
        BaseInfo.setAppForeground(true);

        // Whole seconds taken before and after bound the timestamp that ends the token.
        long before = System.currentTimeMillis() / 1000;
        String token = CommonUtil.getJdChannelDt(app);
        long after = System.currentTimeMillis() / 1000;

        // The expected layout is "JD2", then the twelve length digits, then the Android id, then
        // the seconds, which is what is left after the prefix.
        String prefix = "JD2" + "263174606243" + "9774d56d682e549c";
        assertTrue(token, token.startsWith(prefix));
        long seconds = Long.parseLong(token.substring(prefix.length()));
        assertTrue(seconds >= before && seconds <= after);
        assertEquals(token, PushSPUtil.getToken(app, 7));
        // With the held token cleared, the call returns the stored value rather than a token with
        // a new timestamp.
        CommonUtil.jdChannelDt = "";
        assertEquals(token, CommonUtil.getJdChannelDt(app));
    }

    @Test
    public void uuidIsBuiltFromDeviceFieldsUnlessOneIsStored() {
        String built = CommonUtil.getUuid(app);
        // Thirteen '#'-separated fields. The -1 limit keeps trailing empty fields, so the count
        // holds even when the last Build values are empty.
        assertEquals(13, built.split("#", -1).length);
        assertTrue(built.startsWith(Build.BOARD + "#" + Build.BRAND + "#"));

        // A value stored under this key takes precedence over the built uuid.
        PushSPUtil.getInstance().put(app, CommonUtil.PUSH_CUS_UUID_KEY, "cus-42");
        assertEquals("cus-42", CommonUtil.getUuid(app));
    }

    @Test
    public void romChecksFollowBuildValues() {
        // The DISPLAY string alone is enough for this check, and the same string is reported as
        // the version.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "Flyme 9.2.3.0A");
        assertTrue(RomUtil.isFlyme());
        assertEquals(4, RomUtil.getDeviceCategory());
        assertEquals(4, RomUtil.getDevice());
        assertFalse(RomUtil.isSupportFlymePush()); // the Flyme channel module is not packaged
        assertEquals("Flyme 9.2.3.0A", RomUtil.getVersion());
    }

    @Test
    public void unknownRomIsNamedByManufacturerAndBrandsMapToCategories() {
        // A neutral DISPLAY makes the brand decide the category.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "QSR1");
        ShadowBuild.setBrand("OnePlus");
        assertTrue(RomUtil.isOnePlus());
        assertEquals(6001, RomUtil.getDeviceCategory());
        assertEquals(9, RomUtil.getDevice());

        // RomUtil would otherwise keep the name found by the previous check.
        ReflectionHelpers.setStaticField(RomUtil.class, "sName", null);
        ShadowBuild.setBrand("qiku");
        ShadowBuild.setManufacturer("360");
        assertTrue(RomUtil.is360());
        assertEquals("360", RomUtil.getName());
        // This ROM has no version, so "unknown" is returned, and its category is 99.
        assertEquals("unknown", RomUtil.getVersion());
        assertEquals(99, RomUtil.getDeviceCategory());
    }

    @Test
    public void firstMatchingV2CheckClaimsThePushChannel() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        // With these Build values only the MIUI V2 check matches.
        assertFalse(RomUtil.isSupportEMUIPushV2());
        assertTrue(RomUtil.isSupportMIUIPushV2());
        assertEquals("", RomUtil.getVersion()); // ro.miui.ui.version.name is not set here

        // Changing the manufacturer does not move the channel: the answers stay as the first
        // matching check left them.
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(RomUtil.isSupportEMUIPushV2());
        assertTrue(RomUtil.isSupportMIUIPushV2());
    }
}
