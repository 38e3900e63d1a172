/*
 * Keeps one installation identifier in AppStorage and creates it on the first request. init only
 * forces that first request, and every later call reads the stored value back.
 */
package lib.mobile.android.client.common.services;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.AppStorage;

/**
 * What an activation binds to. At start it opens the secure storage (which moves in the data an
 * earlier version left) and gives this installation its random identifier, kept there and
 * carried in the device information.
 */
public final class ActivationServices {
    public static final String INSTALLATION_ID = "installation.id";

    private ActivationServices() {
    }

    public static void init() {
        getInstallationId();
    }

    /**
     * Synchronized so that two threads asking for the first time cannot each create and store a
     * different identifier.
     */
    public static synchronized String getInstallationId() {
        String id = AppStorage.getInstance().getString(INSTALLATION_ID);
        if (id == null) {
            // 16 random bytes give a 32-character hex identifier; CryptoServices creates its
            // random source lazily, so this also works before CryptoServices.init.
            id = ByteUtils.toHexString(CryptoServices.randomBytes(16));
            AppStorage.getInstance().putString(INSTALLATION_ID, id);
        }
        return id;
    }
}
