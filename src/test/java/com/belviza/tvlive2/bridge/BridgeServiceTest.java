package com.belviza.tvlive2.bridge;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.ralredor.tvcore.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A client bound to the bridge turns on the app's auto start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeServiceTest {

    @Test
    public void setAutoBootReachesAppSettings() throws Exception {
        AppSettings.getInstance().init(RuntimeEnvironment.getApplication());
        IBinder binder = Robolectric.buildService(BridgeService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.belviza.tvlive2.bridge.IRemoteBridge");
        data.writeInt(1);

        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 17, data, reply, 0);

        reply.readException();
        assertTrue(AppSettings.getInstance().isAutoStart());
    }
}
