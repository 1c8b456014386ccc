/*
 * Bridges the game's SDKManager base to the UnlockGame SDK, covering login, quit, payment, role
 * reports, ads, sharing, invites and the store. Requests arrive as JSON strings, are parsed by
 * SDKUtil.strToMap into key maps such as Server_Id and Role_Level, and are passed on to UnlockGame
 * singleton calls made on UnityPlayer.currentActivity. Results go back as result codes and
 * messages through the inherited userCallback, payCallback, socialCallback and adCallback. Shared
 * state is the static WARE_IDS table, the inherited logined flag and the two ad flags. Ads are
 * only set up once a role-enter report (Type 0) reaches onLoginServer.
 */
package com.ixdaro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayer;
import com.variable.sdk.frame.info.ErrorInfo;
import com.variable.sdk.unlockgame.UnlockGame;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class SDKManagerImpl extends SDKManager {

    /**
     * Returned by getChannelID and sent as the channel entry of the login payload.
     */
    protected static final String CHANNEL_ID = "900002";
    protected static final String CHANNEL_NAME = "Unlock(Android)";
    /**
     * Sent as the user_sdk entry of the login payload.
     */
    protected static final String CHANNEL_SDK = "unlock";
    /**
     * Passed as the game name to payInApp and to every role report.
     */
    private static final String GAME_NAME = "Brave Legends";
    /**
     * Opened by openUserCenter.
     */
    private static final String FACEBOOK_URL = "https://page.example/game/";
    // PRODUCTS
    private static final HashMap<String, String> WARE_IDS = new HashMap<>();
    /**
     * Starts false, takes advertReady's return value in initAds, and is then updated by each
     * onAdsReady callback.
     */
    private boolean _isAdVideoReady = false;
    /**
     * Guards initAds so the ad listener is registered at most once per instance.
     */
    private boolean _hasInitedAds = false;

    public SDKManagerImpl() {
        // WARE_IDS is static but filled here, so each new instance puts the same pairs again and
        // only overwrites equal values. Its keys are the Product_Price strings that doPay
        // receives.
        WARE_IDS.put("6", "unlock_bossobt_google_1");
        WARE_IDS.put("36", "unlock_bossobt_google_2");
        WARE_IDS.put("60", "unlock_bossobt_google_3");
        WARE_IDS.put("120", "unlock_bossobt_google_4");
        WARE_IDS.put("300", "unlock_bossobt_google_5");
        WARE_IDS.put("600", "unlock_bossobt_google_6");
        WARE_IDS.put("30", "unlock_bossobt_google_7");
        WARE_IDS.put("54", "unlock_bossobt_google_8");
        WARE_IDS.put("114", "unlock_bossobt_google_9");
        // Display prices share their keys with WARE_IDS. For example, Order_Price_36 is "$5.99"
        // and maps to unlock_bossobt_google_2.
        configMap.put("Order_Price_6", "$0.99");
        configMap.put("Order_Price_36", "$5.99");
        configMap.put("Order_Price_60", "$9.99");
        configMap.put("Order_Price_120", "$19.99");
        configMap.put("Order_Price_300", "$49.99");
        configMap.put("Order_Price_600", "$99.99");
        configMap.put("Order_Price_30", "$4.99");
        configMap.put("Order_Price_54", "$8.99");
        configMap.put("Order_Price_114", "$18.99");
        // Replaces any inherited list with the names of the operations this channel handles.
        supportMethod = new ArrayList<>();
        supportMethod.add("IsLogined");
        supportMethod.add("Login");
        supportMethod.add("Quit");
        supportMethod.add("Pay");
        supportMethod.add("OpenUserCenter");
        supportMethod.add("OnLoginServer");
        supportMethod.add("IsAdVideoReady");
        supportMethod.add("ShowAdVideo");
        supportMethod.add("Share");
        supportMethod.add("LikePage");
        supportMethod.add("Invite");
        supportMethod.add("ShowStore");
    }

    @Override
    public String getChannelID() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected boolean doInit() {
        // Reports InitSuccess at once without calling the SDK, and returns true so initialisation
        // always counts as successful.
        userCallback.invokeWithMsg(SDKCallback.UserResultCode.InitSuccess, "Init Success!");
        return true;
    }

    @Override
    protected void doLogin() {
        UnlockGame.getInstance().login(UnityPlayer.currentActivity, new UnlockGame.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The token from the SDK is wrapped with the channel id and SDK name and sent back
                // as one JSON object built by SDKUtil.mapToStr.
                HashMap<String, String> map = new HashMap<>();
                map.put("channel", CHANNEL_ID);
                map.put("user_sdk", CHANNEL_SDK);
                map.put("token", data);
                // Set before the callback fires, so a handler that checks the login state while
                // reacting to LoginSuccess already sees true.
                logined = true;
                userCallback.invokeWithMsg(SDKCallback.UserResultCode.LoginSuccess, SDKUtil.mapToStr(map));
            }

            @Override
            public void onError(ErrorInfo error) {
                // Error and cancel both report LoginFailed and leave logined unchanged, so the two
                // can only be told apart by the message text.
                userCallback.invokeWithMsg(SDKCallback.UserResultCode.LoginFailed, "Login Failed! Error State:" + error.getState() + " Msg:" + error.getMsg());
            }

            @Override
            public void onCancel() {
                userCallback.invokeWithMsg(SDKCallback.UserResultCode.LoginFailed, "Login Cancel!");
            }
        });
    }

    @Override
    protected void doQuit() {
        UnlockGame.getInstance().exitGameDialogPopUp(UnityPlayer.currentActivity, new UnlockGame.ExitGameCallback() {
            @Override
            public void onExitGame() {
                // Only confirming the exit dialog closes the activity; returning to the game or
                // cancelling does nothing.
                UnityPlayer.currentActivity.finish();
            }

            @Override
            public void onReturnGame(boolean isUserInteracted) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void openUserCenter() {
        // openUserCenter opens this fixed page, unlike doLikePage, which opens whatever URL it is
        // given.
        UnlockGame.getInstance().openLinks(UnityPlayer.currentActivity, FACEBOOK_URL);
    }

    @Override
    protected void doPay(String msg) {
        final HashMap<String, String> info = SDKUtil.strToMap(msg);
        // CloseWaiting is sent before the SDK call, so the game drops its waiting state even if
        // parsing below throws. Product_Name is passed twice, and CpOrder_Id fills both order-id
        // arguments.
        payCallback.invokeWithMsg(SDKCallback.PayResultCode.CloseWaiting, "");
        // Product_Price is used twice: parsed as the USD amount and looked up in WARE_IDS. For
        // example, "36" gives 36.0 and unlock_bossobt_google_2. A missing Product_Price or
        // Role_Level makes the parse throw before the SDK is called, and strToMap yields an empty
        // map for bad JSON.
        UnlockGame.getInstance().payInApp(UnityPlayer.currentActivity, Double.parseDouble(info.get("Product_Price")), Currency.getInstance("USD"),
                GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")),
                info.get("Product_Id"), info.get("Product_Name"), info.get("Product_Desc"), WARE_IDS.get(info.get("Product_Price")), info.get("Product_Name"),
                info.get("CpOrder_Id"), info.get("CpOrder_Id"), new UnlockGame.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        payCallback.invokeWithMsg(SDKCallback.PayResultCode.PaySuccess, "Pay Success! Data=" + s);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Echoes the product name, price and mapped ware id so a failure can be
                        // matched to its WARE_IDS entry, for example Price:36
                        // GoogleID:unlock_bossobt_google_2.
                        payCallback.invokeWithMsg(SDKCallback.PayResultCode.PayFailed, "Pay Failed! Error State:" + errorInfo.getState() + " Msg:" + errorInfo.getMsg() +
                                " Name:" + info.get("Product_Name") + " Price:" + info.get("Product_Price") + " GoogleID:" + WARE_IDS.get(info.get("Product_Price")));
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling also reports PayFailed; only the message marks it as a
                        // cancel.
                        payCallback.invokeWithMsg(SDKCallback.PayResultCode.PayFailed, "Pay Cancel!");
                    }
                });
    }

    @Override
    protected void onLoginServer(String msg) {
        HashMap<String, String> info = SDKUtil.strToMap(msg);
        // 0: enter, 1: create, 2: level up, 3: quit
        int type = Integer.parseInt(info.get("Type"));
        switch (type) {
            case 0:
                // Ads are set up on the first role enter, so isAdVideoReady stays false until a
                // Type 0 message arrives. initAds runs before the enter report.
                initAds();
                // The report callbacks here and in the other cases are left empty, so report
                // results never reach the game.
                UnlockGame.getInstance().reportRoleEnter(UnityPlayer.currentActivity, GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                        info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")), new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 1:
                UnlockGame.getInstance().reportRoleCreate(UnityPlayer.currentActivity, GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                        info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")), new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 2:
                UnlockGame.getInstance().reportRoleLevelUp(UnityPlayer.currentActivity, GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                        info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")), new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                // Level 15 sends a newbie-complete report after the level-up report. For example,
                // Role_Level "15" sends both reports, while "14" or "16" sends only the level-up.
                if (Integer.parseInt(info.get("Role_Level")) == 15) {
                    UnlockGame.getInstance().reportRoleCompleteNewbie(UnityPlayer.currentActivity, GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                            info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")), new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
            case 3:
                UnlockGame.getInstance().reportRoleQuit(UnityPlayer.currentActivity, GAME_NAME, info.get("Server_Id"), info.get("Server_Name"),
                        info.get("Role_Id"), info.get("Role_Name"), Integer.parseInt(info.get("Role_Level")), new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
        }
    }

    @Override
    public boolean isAdVideoReady() {
        // Returns the cached flag rather than asking the SDK, so it stays false until initAds has
        // run.
        return _isAdVideoReady;
    }

    @Override
    protected void doShowAdVideo() {
        // Shows the video without checking _isAdVideoReady.
        UnlockGame.getInstance().advertShow(UnityPlayer.currentActivity);
    }

    @Override
    protected void doShare(String msg, byte[] photoBytes) {
        HashMap<String, String> info = SDKUtil.strToMap(msg);
        // With no photo, a link share is made from the invite link built from the role fields, and
        // this branch requires a numeric Role_Level. With a photo, only Share_Title is read from
        // the message.
        if (photoBytes == null) {
            String link = UnlockGame.getInstance().getGameInviteShareLink(UnityPlayer.currentActivity,
                    info.get("Server_Id"), info.get("Server_Name"), info.get("Role_Id"), info.get("Role_Name"),
                    Integer.parseInt(info.get("Role_Level")), info.get("Invite_Content"));
            UnlockGame.getInstance().fbShareLink(UnityPlayer.currentActivity, 0, link, info.get("Share_Title"), new UnlockGame.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareSuccess, "Share Success! Data=" + s);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareFailed, "Share Failed! Error State:" + errorInfo.getState() + " Msg:" + errorInfo.getMsg());
                }

                @Override
                public void onCancel() {
                    // Cancelling reports ShareFailed with its own message.
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareFailed, "Share Cancel!");
                }
            });
        } else {
            List<Bitmap> bitmaps = new ArrayList<>();
            // The bytes are decoded into one Bitmap, and a one-element list is passed to
            // fbSharePhoto.
            bitmaps.add(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length));
            UnlockGame.getInstance().fbSharePhoto(UnityPlayer.currentActivity, 0, info.get("Share_Title"), bitmaps, new UnlockGame.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareSuccess, "Share Success! Data=" + s);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareFailed, "Share Failed! Error State:" + errorInfo.getState() + " Msg:" + errorInfo.getMsg());
                }

                @Override
                public void onCancel() {
                    socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.ShareFailed, "Share Cancel!");
                }
            });
        }
    }

    @Override
    protected void doLikePage(String url) {
        UnlockGame.getInstance().openFacebookPage(UnityPlayer.currentActivity, url);
        // LikePageSuccess is sent right after the page is opened, without any SDK result.
        socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.LikePageSuccess, "Like Page Success! URL=" + url);
    }

    @Override
    protected void doInvite(String msg, byte[] photoBytes) {
        HashMap<String, String> info = SDKUtil.strToMap(msg);
        // photoBytes is ignored. The invite is the same link share as doShare without a photo, but
        // it reports Invite result codes.
        String link = UnlockGame.getInstance().getGameInviteShareLink(UnityPlayer.currentActivity,
                info.get("Server_Id"), info.get("Server_Name"), info.get("Role_Id"), info.get("Role_Name"),
                Integer.parseInt(info.get("Role_Level")), info.get("Invite_Content"));
        UnlockGame.getInstance().fbShareLink(UnityPlayer.currentActivity, 0, link, info.get("Share_Title"), new UnlockGame.Callback<String>() {
            @Override
            public void onSuccess(String s) {
                socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.InviteSuccess, "Invite Success! Data=" + s);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.InviteFailed, "Invite Failed! Error State:"
                        + errorInfo.getState() + " Msg:" + errorInfo.getMsg());
            }

            @Override
            public void onCancel() {
                socialCallback.invokeWithMsg(SDKCallback.SocialResultCode.InviteFailed, "Invite Cancel!");
            }
        });
    }

    @Override
    protected void doShowStore() {
        UnlockGame.getInstance().openGooglePlayStore(UnityPlayer.currentActivity);
    }

    private void initAds() {
        // The flag is set before advertReady is called, so a later Type 0 message will not
        // register a second listener even if this call fails.
        if (_hasInitedAds) return;
        _hasInitedAds = true;
        _isAdVideoReady = UnlockGame.getInstance().advertReady(UnityPlayer.currentActivity, new UnlockGame.AdsListener() {
            @Override
            public void onAdsStart() {
                adCallback.invokeWithMsg(SDKCallback.AdResultCode.ShowAdVideoStart, "Show Ad Video Start!");
            }

            @Override
            public void onAdsReady(boolean isReady) {
                // Keeps the cached readiness in step with the SDK and forwards each change to the
                // game.
                _isAdVideoReady = isReady;
                adCallback.invokeWithMsg(SDKCallback.AdResultCode.AdVideoReady, "Ad Video isReady=" + isReady);
            }

            @Override
            public void onAdsFinish(boolean isFinished) {
                // A video closed before the end reports ShowAdVideoFailed, the same code
                // onAdsError uses.
                if (isFinished)
                    adCallback.invokeWithMsg(SDKCallback.AdResultCode.ShowAdVideoSuccess, "Show Ad Video Success!");
                else
                    adCallback.invokeWithMsg(SDKCallback.AdResultCode.ShowAdVideoFailed, "Show Ad Video Failed!");
            }

            @Override
            public void onAdsError() {
                adCallback.invokeWithMsg(SDKCallback.AdResultCode.ShowAdVideoFailed, "Show Ad Video Error!");
            }
        });
    }
}
