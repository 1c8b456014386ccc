/*
 * Stand-in for the channel's login, billing, ad and social SDK, which can't be had here; the game
 * brings the real one. Each call writes what it got to android.util.Log, tag "UnlockGame", and
 * answers plainly from its input. Billing always answers unpaid.
 */
package com.variable.sdk.unlockgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.variable.sdk.frame.info.ErrorInfo;

import java.util.Currency;
import java.util.List;
import java.util.UUID;

/**
 * A single shared instance is created on the first getInstance call, and each method that takes a
 * callback answers inside the call itself, except the exit dialog, which answers when a button is
 * pressed or the dialog is cancelled. advertReady keeps its listener and at once reports it ready;
 * advertShow then fires start and finish on that stored listener, and does nothing if advertReady
 * has not run. The share calls fail with error state 2 when the link is null or empty, or when the
 * photo list is empty or holds a null, while payInApp fails with state 1. Links, the Facebook page
 * and the Play Store page open through an ACTION_VIEW intent.
 */
public class UnlockGame {

    private static final String TAG = "UnlockGame";
    private static UnlockGame instance;
    private AdsListener adsListener;

    public interface Callback<T> {
        void onSuccess(T data);

        void onError(ErrorInfo error);

        void onCancel();
    }

    public interface ExitGameCallback {
        void onExitGame();

        void onReturnGame(boolean isUserInteracted);

        void onCancel();
    }

    public interface AdsListener {
        void onAdsStart();

        void onAdsReady(boolean isReady);

        void onAdsFinish(boolean isFinished);

        void onAdsError();
    }

    public static UnlockGame getInstance() {
        if (instance == null) {
            instance = new UnlockGame();
        }
        return instance;
    }

    public void login(Activity activity, Callback<String> callback) {
        String token = UUID.randomUUID().toString();
        Log.i(TAG, "login " + activity.getPackageName() + " token=" + token);
        callback.onSuccess(token);
    }

    public void exitGameDialogPopUp(Activity activity, ExitGameCallback callback) {
        Log.i(TAG, "exitGameDialogPopUp");
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitGame())
                .setNegativeButton("Return", (dialog, which) -> callback.onReturnGame(true))
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    public void openLinks(Activity activity, String url) {
        view(activity, "openLinks", url);
    }

    public void payInApp(Activity activity, double amount, Currency currency, String gameName,
                         String serverId, String serverName, String roleId, String roleName, int roleLevel,
                         String productId, String productName, String productDesc, String wareId, String wareName,
                         String cpOrderId, String extra, Callback<String> callback) {
        Log.i(TAG, "payInApp " + amount + " " + currency.getCurrencyCode() + " " + wareId + " product=" + productId
                + " role=" + roleId + "@" + serverId + " level=" + roleLevel + " order=" + cpOrderId);
        callback.onError(new ErrorInfo(1, "Not paid: billing is not available"));
    }

    public void reportRoleEnter(Activity activity, String gameName, String serverId, String serverName,
                                String roleId, String roleName, int roleLevel, Callback<String> callback) {
        report("reportRoleEnter", serverId, roleId, roleLevel, callback);
    }

    public void reportRoleCreate(Activity activity, String gameName, String serverId, String serverName,
                                 String roleId, String roleName, int roleLevel, Callback<String> callback) {
        report("reportRoleCreate", serverId, roleId, roleLevel, callback);
    }

    public void reportRoleLevelUp(Activity activity, String gameName, String serverId, String serverName,
                                  String roleId, String roleName, int roleLevel, Callback<String> callback) {
        report("reportRoleLevelUp", serverId, roleId, roleLevel, callback);
    }

    public void reportRoleCompleteNewbie(Activity activity, String gameName, String serverId, String serverName,
                                         String roleId, String roleName, int roleLevel, Callback<String> callback) {
        report("reportRoleCompleteNewbie", serverId, roleId, roleLevel, callback);
    }

    public void reportRoleQuit(Activity activity, String gameName, String serverId, String serverName,
                               String roleId, String roleName, int roleLevel, Callback<String> callback) {
        report("reportRoleQuit", serverId, roleId, roleLevel, callback);
    }

    public boolean advertReady(Activity activity, AdsListener listener) {
        Log.i(TAG, "advertReady");
        adsListener = listener;
        listener.onAdsReady(true);
        return true;
    }

    public void advertShow(Activity activity) {
        Log.i(TAG, "advertShow");
        if (adsListener == null) {
            return;
        }
        adsListener.onAdsStart();
        adsListener.onAdsFinish(true);
    }

    public String getGameInviteShareLink(Activity activity, String serverId, String serverName, String roleId,
                                         String roleName, int roleLevel, String inviteContent) {
        String link = new Uri.Builder().scheme("https").authority("invite.example")
                .appendPath(activity.getPackageName())
                .appendQueryParameter("server", serverId).appendQueryParameter("role", roleId)
                .appendQueryParameter("level", String.valueOf(roleLevel))
                .appendQueryParameter("content", inviteContent).build().toString();
        Log.i(TAG, "getGameInviteShareLink " + link);
        return link;
    }

    public void fbShareLink(Activity activity, int type, String link, String title, Callback<String> callback) {
        Log.i(TAG, "fbShareLink " + link + " title=" + title);
        if (link == null || link.isEmpty()) {
            callback.onError(new ErrorInfo(2, "No link to share"));
        } else {
            callback.onSuccess("link " + link);
        }
    }

    public void fbSharePhoto(Activity activity, int type, String title, List<Bitmap> photos, Callback<String> callback) {
        Log.i(TAG, "fbSharePhoto " + photos.size() + " title=" + title);
        if (photos.isEmpty() || photos.contains(null)) {
            callback.onError(new ErrorInfo(2, "No photo to share"));
        } else {
            callback.onSuccess(photos.size() + " photo(s)");
        }
    }

    public void openFacebookPage(Activity activity, String url) {
        view(activity, "openFacebookPage", url);
    }

    public void openGooglePlayStore(Activity activity) {
        view(activity, "openGooglePlayStore", "market://details?id=" + activity.getPackageName());
    }

    private void report(String what, String serverId, String roleId, int roleLevel, Callback<String> callback) {
        Log.i(TAG, what + " role=" + roleId + "@" + serverId + " level=" + roleLevel);
        callback.onSuccess(what);
    }

    private void view(Activity activity, String what, String url) {
        Log.i(TAG, what + " " + url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
