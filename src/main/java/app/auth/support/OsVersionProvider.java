package app.auth.support;

import android.os.Build;

import com.cyvevex.dp4mobile.common.managers.l;

public class OsVersionProvider extends l {
    public OsVersionProvider() {
    }

    public static void install() {
        // Makes this the shared l.a provider, replacing any earlier one.
        l.a = new OsVersionProvider();
    }

    @Override
    public String c() {
        // This is the user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    @Override
    public int b() {
        return 0;
    }
}
