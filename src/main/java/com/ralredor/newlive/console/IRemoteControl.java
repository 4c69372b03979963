package com.ralredor.newlive.console;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote control interface of RemoteControlService, in the form the AIDL compiler gives.
 */
public interface IRemoteControl extends IInterface {

    abstract class Stub extends Binder implements IRemoteControl {
        private static final String DESCRIPTOR = "com.ralredor.newlive.console.IRemoteControl";

        static final int TRANSACTION_previousChannel = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_nextChannel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_playChannelId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_changeChannel = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_previousChannel:
                    data.enforceInterface(DESCRIPTOR);
                    result = previousChannel();
                    break;
                case TRANSACTION_nextChannel:
                    data.enforceInterface(DESCRIPTOR);
                    result = nextChannel();
                    break;
                case TRANSACTION_playChannelId:
                    data.enforceInterface(DESCRIPTOR);
                    result = playChannelId(data.readString(), data.readString());
                    break;
                case TRANSACTION_changeChannel:
                    data.enforceInterface(DESCRIPTOR);
                    result = changeChannel(data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
    }

    int previousChannel() throws RemoteException;

    int nextChannel() throws RemoteException;

    int playChannelId(String channelSource, String channelName) throws RemoteException;

    int changeChannel(int keyCode) throws RemoteException;
}
