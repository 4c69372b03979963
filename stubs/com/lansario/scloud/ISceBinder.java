/*
 * Stand-in for the SCE streaming service SDK (lansario scloud): the binder interface of its
 * SceService, as far as SceManager calls it.
 */
package com.lansario.scloud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISceBinder extends IInterface {

    long getPort() throws RemoteException;

    String getVersion() throws RemoteException;

    boolean isReady() throws RemoteException;

    abstract class Stub extends Binder implements ISceBinder {
        private static final String DESCRIPTOR = "com.lansario.scloud.ISceBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service runs in the app's process, so only the local binder is handed out.
         */
        public static ISceBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISceBinder ? (ISceBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
