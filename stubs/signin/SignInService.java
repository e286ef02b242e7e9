package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * STAND-IN for the platform's sign-in service (no account server is reached from here). It signs
 * the device's player in: the first sign-in on a device makes an account id and keeps it, later
 * ones answer the same id; the answer comes later on the main thread.
 */
public final class SignInService {

    public interface Callback {
        void onSignedIn(String accountId);
    }

    private SignInService() {
    }

    public static void signIn(Context context, Callback callback) {
        SharedPreferences preferences = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        String accountId = preferences.getString("account_id", null);
        if (accountId == null) {
            accountId = "player-" + UUID.randomUUID();
            preferences.edit().putString("account_id", accountId).commit();
        }
        String signedInId = accountId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignedIn(signedInId));
    }
}
