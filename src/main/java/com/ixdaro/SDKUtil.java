/*
 * Static helpers that turn the JSON strings passed to SDKManagerImpl into maps and back, and read
 * application manifest meta-data.
 */
package com.ixdaro;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {
    /**
     * Returns an empty string when the package lookup fails or the app declares no meta-data.
     */
    public static String getMetaData(String key) {
        String ret = "";
        try {
            ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                // Bundle.getString returns null for a key that is absent, so only a failed lookup
                // or a missing bundle yields the empty string.
                ret = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    public static HashMap<String, String> strToMap(String msg) {
        HashMap<String, String> ret = new HashMap<>();
        try {
            JSONObject j = new JSONObject(msg);
            Iterator<String> keys = j.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores each value as text, so {"Role_Level":15} gives "15". Invalid
                // JSON is caught and yields an empty map.
                ret.put(key, j.optString(key));
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    public static String mapToStr(HashMap<String, String> map) {
        // The map is written as one flat JSON object of string values, the reverse of strToMap.
        return new JSONObject(map).toString();
    }
}
