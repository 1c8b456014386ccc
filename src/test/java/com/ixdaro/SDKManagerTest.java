/*
 * Drives the real SDKManager singleton against the UnityPlayer and UnlockGame stubs under
 * Robolectric, and judges each call by what was logged: tag "Unity" for what the game receives,
 * tag "UnlockGame" for what the channel SDK receives. setUp resets both singletons and the log
 * before every test, so no state carries over. The helpers read log lines back as result maps,
 * take the last opened VIEW intent and click dialog buttons.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.variable.sdk.unlockgame.UnlockGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private static final String ROLE = "{\"Server_Id\":\"s1\",\"Server_Name\":\"One\",\"Role_Id\":\"r7\",\"Role_Name\":\"Ann\","
            + "\"Role_Level\":\"%d\",\"Type\":\"%d\",\"Invite_Content\":\"join\",\"Share_Title\":\"Hi\"}";
    private static final String PAY = "{\"Product_Price\":\"%s\",\"Product_Id\":\"p2\",\"Product_Name\":\"Gems\","
            + "\"Role_Level\":\"3\",\"CpOrder_Id\":\"o9\"}";

    private Activity activity;
    private SDKManager sdk;

    @Before
    public void setUp() throws Exception {
        // Both singletons must be reset: SDKManager keeps state such as logined, and the
        // replacement UnlockGame from paidPurchaseSucceeds would otherwise reach later tests.
        setStatic(SDKManager.class, null);
        setStatic(UnlockGame.class, null);
        activity = Robolectric.setupActivity(Activity.class);
        // lastViewed and quitFinishesOnExitOnly inspect this same activity object.
        UnityPlayer.currentActivity = activity;
        ShadowLog.clear();
        sdk = SDKManager.getInstance();
    }

    private static void setStatic(Class<?> type, Object value) throws Exception {
        // Both classes keep their singleton in a private static field named instance; if it were
        // renamed, getDeclaredField would throw NoSuchFieldException and every test would fail in
        // setUp.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What reached Unity (or, with tag "UnlockGame", the SDK), one message a line. */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The result of the Unity message at index i, read back as the game would. */
    private static HashMap<String, String> result(int i) {
        String message = log("Unity").get(i);
        // Cuts off the "gameObject method " prefix that UnitySendMessage writes by starting at the
        // first brace; a message with no brace gives indexOf -1, and substring throws.
        return SDKUtil.strToMap(message.substring(message.indexOf('{')));
    }

    private String lastViewed() {
        // Removes the intent from the shadow's queue, so the next call sees the following one; if
        // nothing was started, the result is null and getAction throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The button's click reaches its listener through the main looper, so idling it runs the
        // listener before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsSuccess() {
        assertTrue(sdk.init());
        assertTrue(log("Unity").get(0).startsWith("SDKManager OnUserCallback "));
        assertEquals("InitSuccess", result(0).get("code"));
    }

    @Test
    public void loginSendsChannelAndTokenAndMarksLogined() {
        assertFalse(sdk.isLogined());
        sdk.login();
        assertEquals("LoginSuccess", result(0).get("code"));
        // The msg field is itself JSON text, so it is parsed a second time to reach the user
        // fields.
        HashMap<String, String> user = SDKUtil.strToMap(result(0).get("msg"));
        assertEquals("900002", user.get("channel"));
        assertEquals("unlock", user.get("user_sdk"));
        // Ties the token in the game's result to the one the stub generated and logged.
        assertTrue(log("UnlockGame").get(0).endsWith("token=" + user.get("token")));
        assertTrue(sdk.isLogined());
    }

    @Test
    public void quitFinishesOnExitOnly() {
        sdk.quit();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        sdk.quit();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidPurchaseFailsWithProduct() {
        sdk.pay(String.format(PAY, "36"));
        assertEquals("CloseWaiting", result(0).get("code"));
        // The default stub always answers unpaid, so the game first gets CloseWaiting and then
        // PayFailed; price "36" goes out as 36.0 USD with ware unlock_bossobt_google_2.
        assertTrue(log("UnlockGame").get(0).startsWith("payInApp 36.0 USD unlock_bossobt_google_2 "));
        assertEquals("PayFailed", result(1).get("code"));
        assertTrue(result(1).get("msg").endsWith(" Name:Gems Price:36 GoogleID:unlock_bossobt_google_2"));
    }

    @Test
    public void paidPurchaseSucceeds() throws Exception {
        // Swaps in an UnlockGame whose billing succeeds and echoes the ware id, so the PaySuccess
        // message shows that price "60" selected unlock_bossobt_google_3.
        setStatic(UnlockGame.class, new UnlockGame() {
            @Override
            public void payInApp(Activity activity, double amount, Currency currency, String gameName,
                                 String serverId, String serverName, String roleId, String roleName, int roleLevel,
                                 String productId, String productName, String productDesc, String wareId, String wareName,
                                 String cpOrderId, String extra, Callback<String> callback) {
                callback.onSuccess(wareId);
            }
        });
        sdk.pay(String.format(PAY, "60"));
        assertEquals("PaySuccess", result(1).get("code"));
        assertEquals("Pay Success! Data=unlock_bossobt_google_3", result(1).get("msg"));
    }

    @Test
    public void payPriceMustMatchListedKey() {
        // A payload without Product_Price throws NullPointerException before anything reaches
        // UnlockGame.
        assertThrows(NullPointerException.class, () -> sdk.pay("{\"Role_Level\":\"3\"}"));
        assertTrue(log("UnlockGame").isEmpty());
        // "6.0" is not the same text as a listed price, so the ware id arrives as null even though
        // the amount still parses to 6.0.
        sdk.pay(String.format(PAY, "6.0"));
        assertTrue(log("UnlockGame").get(0).startsWith("payInApp 6.0 USD null "));
    }

    @Test
    public void openUserCenterOpensPage() {
        sdk.openUserCenter();
        assertEquals("https://page.example/game/", lastViewed());
    }

    @Test
    public void roleReportsFollowType() {
        // At level 14, types 0 to 3 give enter, create, level-up and quit, and advertReady comes
        // once, before that first enter. At level 15, type 2 is again level-up, and type 9 is
        // reported as complete-newbie.
        for (int type = 0; type <= 3; type++) {
            sdk.loginServer(String.format(ROLE, 14, type));
        }
        sdk.loginServer(String.format(ROLE, 15, 2));
        sdk.loginServer(String.format(ROLE, 15, 9));
        assertEquals(List.of("advertReady", "reportRoleEnter role=r7@s1 level=14", "reportRoleCreate role=r7@s1 level=14",
                "reportRoleLevelUp role=r7@s1 level=14", "reportRoleQuit role=r7@s1 level=14",
                "reportRoleLevelUp role=r7@s1 level=15", "reportRoleCompleteNewbie role=r7@s1 level=15"), log("UnlockGame"));
    }

    @Test
    public void adVideoIsReadyAfterFirstEnterAndShows() {
        assertFalse(sdk.isAdVideoReady());
        sdk.loginServer(String.format(ROLE, 1, 0));
        sdk.loginServer(String.format(ROLE, 1, 0));
        assertTrue(sdk.isAdVideoReady());
        sdk.showAdVideo();
        // Two enters still give only one AdVideoReady, so the ad is prepared on the first enter
        // only.
        assertEquals(3, log("Unity").size());
        assertEquals("AdVideoReady", result(0).get("code"));
        assertEquals("ShowAdVideoStart", result(1).get("code"));
        assertEquals("ShowAdVideoSuccess", result(2).get("code"));
    }

    @Test
    public void shareSendsLinkOrPhoto() {
        sdk.share(String.format(ROLE, 5, 0), null);
        assertEquals("ShareSuccess", result(0).get("code"));
        assertTrue(result(0).get("msg").startsWith("Share Success! Data=link https://invite.example/"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes are sent as the photo; the stub answers with the photo count, so "1
        // photo(s)" shows one photo arrived, while null bytes above produced a link share instead.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        sdk.share(String.format(ROLE, 5, 0), png.toByteArray());
        assertEquals("Share Success! Data=1 photo(s)", result(1).get("msg"));
    }

    @Test
    public void likePageOpensPageAndSucceeds() {
        sdk.likePage("https://page.example/like");
        assertEquals("https://page.example/like", lastViewed());
        assertEquals("LikePageSuccess", result(0).get("code"));
    }

    @Test
    public void inviteSharesRoleLink() {
        sdk.invite(String.format(ROLE, 5, 0), null);
        assertEquals("InviteSuccess", result(0).get("code"));
        // The invite link's query carries the role id, the level and Invite_Content from the
        // payload.
        assertTrue(result(0).get("msg").contains("role=r7&level=5&content=join"));
    }

    @Test
    public void showStoreOpensOwnPage() {
        sdk.showStore();
        assertEquals("market://details?id=" + activity.getPackageName(), lastViewed());
    }

    @Test
    public void channelConfigAndSupport() {
        assertEquals("900002", sdk.getChannelID());
        assertEquals("Unlock(Android)", sdk.getChannelName());
        assertEquals("$5.99", sdk.getConfig("Order_Price_36"));
        assertTrue(sdk.isSupportMethod("ShowStore"));
        assertFalse(sdk.isSupportMethod("Init"));
    }
}
