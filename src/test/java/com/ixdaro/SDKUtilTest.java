/*
 * Checks SDKUtil's helpers under Robolectric: getMetaData reading the application's manifest
 * meta-data for the activity set on UnityPlayer, strToMap turning every JSON value into a string,
 * and mapToStr producing text that strToMap reads back unchanged.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {

    @Test
    public void getMetaDataReadsItsOwnKey() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_APPKEY", "umeng-key");
        metaData.putString("UNLOCK_APPID", "app-42");
        // Editing the shadow package's applicationInfo in place lets getMetaData see this bundle
        // without a manifest.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = metaData;
        assertEquals("app-42", SDKUtil.getMetaData("UNLOCK_APPID"));
        assertEquals("umeng-key", SDKUtil.getMetaData("UMENG_APPKEY"));
        // With no meta-data bundle at all, the lookup returns an empty string rather than null or
        // an exception.
        info.metaData = null;
        assertEquals("", SDKUtil.getMetaData("UNLOCK_APPID"));
    }

    @Test
    public void strToMapReadsValuesAsTextAndBadJsonAsEmpty() {
        HashMap<String, String> map = SDKUtil.strToMap("{\"Role_Level\":15,\"Extra\":{\"a\":true}}");
        assertEquals("15", map.get("Role_Level"));
        // Values that are not strings come back as their JSON text: the number as 15, the nested
        // object as compact JSON.
        assertEquals("{\"a\":true}", map.get("Extra"));
        assertTrue(SDKUtil.strToMap("not json").isEmpty());
    }

    @Test
    public void mapToStrReadsBack() {
        HashMap<String, String> map = new HashMap<>();
        // The quotes inside the value must survive the round trip, so mapToStr has to escape them.
        map.put("msg", "Pay \"Cancel\"!");
        map.put("code", "PayFailed");
        assertEquals(map, SDKUtil.strToMap(SDKUtil.mapToStr(map)));
    }
}
