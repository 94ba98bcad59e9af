/*
 * Asks the MSA device-id SDK for the device's ids and hands its answer to an AppIdsUpdater: whether
 * ids are supported with the OAID, and the same as one line of text.
 */
package com.cyvora.burnfight.idUtils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = MiitHelper.class.getSimpleName();
    private AppIdsUpdater listener;

    public MiitHelper(AppIdsUpdater callback) {
        listener = callback;
    }

    public void getDeviceIds(Context context) {
        int result = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "InitSdk: " + result);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        String oaid = supplier == null ? "" : supplier.getOAID();
        if (listener != null) {
            listener.onIdsAvailable(isSupport, oaid);
            listener.onIdsAvailable("support: " + isSupport + " OAID: " + oaid);
        }
    }

    public interface AppIdsUpdater {
        void onIdsAvailable(boolean isSupport, String oaid);

        void onIdsAvailable(String ids);
    }
}
