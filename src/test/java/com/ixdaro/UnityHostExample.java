/*
 * Runs a typical game sequence once (init, login, a priced purchase, a role enter) and prints
 * return values to stdout alongside the log lines, so the output order shows each call next to the
 * messages it produced.
 */
package com.ixdaro;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: run with `mvn -q test -Dtest=UnityHostExample`. What the game gets shows in
 * the log under the tag "Unity", what the channel SDK gets under "UnlockGame".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Echoes every android.util.Log line to the console, which is how the Unity and UnlockGame
        // messages become visible here.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        SDKManager sdk = SDKManager.getInstance();
        System.out.println("init -> " + sdk.init());
        sdk.login();
        System.out.println("isLogined -> " + sdk.isLogined());
        System.out.println("getConfig(Order_Price_36) -> " + sdk.getConfig("Order_Price_36"));
        sdk.pay("{\"Product_Price\":\"36\",\"Product_Id\":\"gems_36\",\"Product_Name\":\"Gems\",\"Product_Desc\":\"360 gems\","
                + "\"Server_Id\":\"1\",\"Server_Name\":\"One\",\"Role_Id\":\"1001\",\"Role_Name\":\"Ann\",\"Role_Level\":\"12\","
                + "\"CpOrder_Id\":\"order-1\"}");
        // Type 0 is a role enter, which prepares the ad video, so isAdVideoReady prints true
        // afterwards.
        sdk.loginServer("{\"Type\":\"0\",\"Server_Id\":\"1\",\"Server_Name\":\"One\",\"Role_Id\":\"1001\",\"Role_Name\":\"Ann\","
                + "\"Role_Level\":\"12\"}");
        System.out.println("isAdVideoReady -> " + sdk.isAdVideoReady());
    }
}
