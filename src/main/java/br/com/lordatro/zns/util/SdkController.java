package br.com.lordatro.zns.util;

import android.content.Context;
import android.preference.PreferenceManager;

import br.com.lordatro.zns.exception.Errors;
import br.com.lordatro.zns.exception.ZNException;
import br.com.lordatro.zns.model.Environment;

/**
 * Controller class used to share variable between SDK classes.
 */
public class SdkController {

    private Context mContext;
    private static SdkController sInstance;
    private Environment mEnvironment;
    private transient ObscuredSharedPreferences mObscuredSharedPreferences;
    private boolean manageUsers;

    /**
     * Initializes the SDK controller.
     *
     * @param context Android context.
     * @param environment Environment data.
     * @param toManageUsers Tells whether or not the SDK will manage users.
     */
    public static void init(final Context context, final Environment environment, final boolean toManageUsers) {
        // Each call builds a new instance, so callers that kept an earlier instance still see its
        // old context, environment and preferences.
        sInstance = new SdkController();
        sInstance.mContext = context;
        sInstance.mEnvironment = environment;
        sInstance.manageUsers = toManageUsers;
        // Wraps the default shared preferences of the given context, so every init reads and
        // writes the same underlying store.
        sInstance.mObscuredSharedPreferences = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * @return The sdk controller instance.
     */
    public static SdkController getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // Any access before init fails with ZNS_NOT_INITIALIZED instead of returning null.
        throw new ZNException(Errors.ZNS_NOT_INITIALIZED, "ZNS were not initialized");
    }

    /**
     * Gets the context.
     *
     * @return Android context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Updates the environment object used by the sdk.
     * @param environment New environment to be used.
     */
    public void updateEnvironment(final Environment environment) {
        // Only the environment changes here; context, preferences and the user-management flag
        // stay as set until init runs again.
        this.mEnvironment = environment;
    }

    /**
     * Gets the environment object used by the sdk.
     *
     * @return Environment current used by the sdk
     */
    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Gets the shared preferences.
     *
     * @return Obscured shared preferences.
     */
    public ObscuredSharedPreferences getSharedPreferences() {
        return mObscuredSharedPreferences;
    }

    /**
     * Tells whether or not the SDK will manage users.
     *
     * @return True when it's to manage user. False otherwise.
     */
    public boolean isToManageUsers() {
        return this.manageUsers;
    }
}
