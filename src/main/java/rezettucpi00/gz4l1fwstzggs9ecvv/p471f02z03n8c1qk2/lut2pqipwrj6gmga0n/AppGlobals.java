package rezettucpi00.gz4l1fwstzggs9ecvv.p471f02z03n8c1qk2.lut2pqipwrj6gmga0n;

import android.app.Application;
import android.content.Context;

/** The application: keeps its context for code that holds no activity. */
public class AppGlobals extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
