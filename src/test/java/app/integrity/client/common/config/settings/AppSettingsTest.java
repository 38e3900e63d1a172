/*
 * Checks three sources of app state. AppSettings works over the shared preferences,
 * ContextDataManager keeps values per type, and DeviceInfoManager builds the device map. The
 * settings test starts from preferences with biometrics off. It shows that setBiometric writes the
 * AppSettings.BIOMETRIC flag, which isBiometricEnabled then reads back along with the type.
 * Context data stays under its type until it is removed. Device info reports the platform release
 * and a 32-character installation id.
 */
package app.integrity.client.common.config.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Origin;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type;
import com.cyvevex.dp4mobile.common.managers.DeviceInfoManager;

import java.util.Map;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lib.mobile.android.client.common.services.PreferenceServices;

/** The settings read from the preferences, the flow's context data and the device information. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void settingsAreReadFromThePreferences() {
        assertFalse(AppSettings.isBiometricEnabled());
        AppSettings.setBiometric(true, 1);
        assertTrue(PreferenceServices.getPreferences().getBoolean(AppSettings.BIOMETRIC, false));
        assertTrue(AppSettings.isBiometricEnabled());
        assertEquals(1, AppSettings.getBiometricType());
        // A null argument falls back to DEFAULT_CODE_LENGTH.
        assertEquals(AppSettings.DEFAULT_CODE_LENGTH, AppSettings.getActivationCodeLength(null));
    }

    @Test
    public void contextDataIsKeptUntilRemoved() {
        ContextDataManager.store("1234", Type.CHALLENGE, Origin.SERVER);
        // get takes only the type, so the value is found without naming the origin it was stored
        // with.
        assertEquals("1234", ContextDataManager.get(Type.CHALLENGE));
        ContextDataManager.remove(Type.CHALLENGE);
        assertNull(ContextDataManager.get(Type.CHALLENGE));
    }

    @Test
    public void deviceInfoCarriesTheOsVersionAndInstallation() {
        Map<String, String> info = DeviceInfoManager.getInstance().getDeviceInfo();
        assertEquals(Build.VERSION.RELEASE, info.get("osVersion"));
        // The installation identifier is always 32 characters here, the same length AppStorage
        // holds after start.
        assertEquals(32, info.get("installationId").length());
    }
}
