/*
 * Exposes a lazily created singleton whose public methods each forward to a protected abstract
 * hook, so the subclass decides all behaviour while the game sees a fixed API. The base class
 * reads configMap, supportMethod and logined but never writes them. Results go back through the
 * four SDKCallback fields, one Unity method per area, all on the same game object.
 */
package com.ixdaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the game calls. The channel's subclass does the work; getInstance creates it.
 */
public abstract class SDKManager {

    private static final String GAME_OBJECT = "SDKManager";
    private static SDKManager instance;

    protected HashMap<String, String> configMap = new HashMap<>();
    protected List<String> supportMethod = new ArrayList<>();
    protected boolean logined = false;
    /**
     * The game needs an object named SDKManager with OnUserCallback, OnPayCallback,
     * OnSocialCallback and OnAdCallback methods to receive these results.
     */
    protected SDKCallback userCallback = new SDKCallback(GAME_OBJECT, "OnUserCallback");
    protected SDKCallback payCallback = new SDKCallback(GAME_OBJECT, "OnPayCallback");
    protected SDKCallback socialCallback = new SDKCallback(GAME_OBJECT, "OnSocialCallback");
    protected SDKCallback adCallback = new SDKCallback(GAME_OBJECT, "OnAdCallback");

    /**
     * Creates SDKManagerImpl on the first call and returns that same object from then on; a new
     * one is made only after the static field is set back to null, as the tests do by reflection.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManagerImpl();
        }
        return instance;
    }

    public abstract String getChannelID();

    public abstract String getChannelName();

    protected abstract boolean doInit();

    protected abstract void doLogin();

    protected abstract void doQuit();

    protected abstract void doPay(String msg);

    protected abstract void onLoginServer(String msg);

    protected abstract void doShowAdVideo();

    protected abstract void doShare(String msg, byte[] photoBytes);

    protected abstract void doLikePage(String url);

    protected abstract void doInvite(String msg, byte[] photoBytes);

    protected abstract void doShowStore();

    public abstract void openUserCenter();

    public abstract boolean isAdVideoReady();

    public boolean init() {
        return doInit();
    }

    public boolean isLogined() {
        return logined;
    }

    public void login() {
        doLogin();
    }

    public void quit() {
        doQuit();
    }

    public void pay(String msg) {
        doPay(msg);
    }

    public void loginServer(String msg) {
        onLoginServer(msg);
    }

    public void showAdVideo() {
        doShowAdVideo();
    }

    public void share(String msg, byte[] photoBytes) {
        doShare(msg, photoBytes);
    }

    public void likePage(String url) {
        doLikePage(url);
    }

    public void invite(String msg, byte[] photoBytes) {
        doInvite(msg, photoBytes);
    }

    public void showStore() {
        doShowStore();
    }

    /**
     * Exact, case-sensitive match on supportMethod; while the list is empty, every name is
     * unsupported.
     */
    public boolean isSupportMethod(String name) {
        return supportMethod.contains(name);
    }

    /**
     * Gives null for an absent key.
     */
    public String getConfig(String key) {
        return configMap.get(key);
    }
}
