/*
 * Delivers SDK results to the Unity game: each instance is bound to one game-object name and one
 * method name, and the enums list the codes that invokeWithMsg can send for each area (user, pay,
 * social, ad).
 */
package com.ixdaro;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class SDKCallback {

    public enum UserResultCode {
        InitSuccess, LoginSuccess, LoginFailed
    }

    public enum PayResultCode {
        CloseWaiting, PaySuccess, PayFailed
    }

    public enum SocialResultCode {
        ShareSuccess, ShareFailed, LikePageSuccess, InviteSuccess, InviteFailed
    }

    public enum AdResultCode {
        ShowAdVideoStart, AdVideoReady, ShowAdVideoSuccess, ShowAdVideoFailed
    }

    private final String gameObject;
    private final String method;

    public SDKCallback(String gameObject, String method) {
        this.gameObject = gameObject;
        this.method = method;
    }

    /**
     * Hands the result to the game object's method as {"code":"...","msg":"..."}.
     */
    public void invokeWithMsg(Enum<?> code, String msg) {
        HashMap<String, String> map = new HashMap<>();
        // The constant's declared name is what the game matches on, so renaming a constant changes
        // the message; a null code throws here before anything is sent.
        map.put("code", code.name());
        map.put("msg", msg);
        UnityPlayer.UnitySendMessage(gameObject, method, SDKUtil.mapToStr(map));
    }
}
