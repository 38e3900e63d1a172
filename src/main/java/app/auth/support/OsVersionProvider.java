package app.auth.support;

import android.os.Build;

import com.cyvevex.dp4mobile.common.managers.OsVersion;

public class OsVersionProvider extends OsVersion {
    public OsVersionProvider() {
    }

    public static void install() {
        // Makes this the shared OsVersion.instance provider, replacing any earlier one.
        OsVersion.instance = new OsVersionProvider();
    }

    @Override
    public String getRelease() {
        // This is the user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    @Override
    public int b() {
        return 0;
    }
}
