/*
 * Holds process-wide static state shared by the helpers: a Context, which stays null until
 * setContext runs, and the environment name, UAT by default, that ApiClient switches on.
 */
package app.env;

import android.content.Context;

public class AppEnv {


    private static Context context;
    private static String environment = "UAT";

    public static Context getContext() {
        return context;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setContext(Context context) {
        AppEnv.context = context;
    }

    public static void setEnvironment(String environment) {
        AppEnv.environment = environment;
    }

}
