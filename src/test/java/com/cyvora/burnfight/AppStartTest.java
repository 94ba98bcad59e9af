package com.cyvora.burnfight;

import android.view.ViewGroup;

import com.qq.e.union.demo.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppRun {

    @Test
    public void firstRunRequestsPermissionsThenSendsDeviceIdAndNotch() {
        MainActivity activity = startMain();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(2, content.getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1008, request.requestCode);
        assertArrayEquals(com.cyvora.burnfight.content.PermissionApply.ANDROID_PERMISSION_GROUP_SDK, request.requestedPermissions);
        assertEquals("[SetNotch(0)]", unity().toString());

        answerPermissions(activity, true);
        assertEquals("[SetNotch(0), SendDeviceId(3f2a9c4b8d7e6a15)]", unity().toString());
        assertEquals(0, ((ViewGroup) content.getChildAt(1)).getChildCount());
    }
}
