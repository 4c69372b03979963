package com.belviza.tvlive2.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Bridge interface of BridgeService, in the form the AIDL compiler gives (service side).
 */
public interface IRemoteBridge extends IInterface {

    abstract class Stub extends Binder implements IRemoteBridge {
        private static final String DESCRIPTOR = "com.belviza.tvlive2.bridge.IRemoteBridge";
        static final int TRANSACTION_setScenarioType = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startWithConfigure = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onResume = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setSessionContinueMillis = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onKillProcess = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_openActivityDurationTrack = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onPageStart = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onPageEnd = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_enableEncrypt = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onEventKey = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onEventMap = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onEventValue = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setCatchUncaughtExceptions = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setDebugMode = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_pushOnAppStart = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setAutoBoot = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setBootImagePath = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getContactUsUrl = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setVideoStart = IBinder.FIRST_CALL_TRANSACTION + 20;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setScenarioType:
                    data.enforceInterface(DESCRIPTOR);
                    setScenarioType(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startWithConfigure:
                    data.enforceInterface(DESCRIPTOR);
                    startWithConfigure(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResume:
                    data.enforceInterface(DESCRIPTOR);
                    onResume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPause:
                    data.enforceInterface(DESCRIPTOR);
                    onPause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSessionContinueMillis:
                    data.enforceInterface(DESCRIPTOR);
                    setSessionContinueMillis(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onKillProcess:
                    data.enforceInterface(DESCRIPTOR);
                    onKillProcess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openActivityDurationTrack:
                    data.enforceInterface(DESCRIPTOR);
                    openActivityDurationTrack(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPageStart:
                    data.enforceInterface(DESCRIPTOR);
                    onPageStart(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPageEnd:
                    data.enforceInterface(DESCRIPTOR);
                    onPageEnd(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_enableEncrypt:
                    data.enforceInterface(DESCRIPTOR);
                    enableEncrypt(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    onEvent(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEventKey:
                    data.enforceInterface(DESCRIPTOR);
                    onEventKey(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEventMap:
                    data.enforceInterface(DESCRIPTOR);
                    onEventMap(data.readString(), data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEventValue:
                    data.enforceInterface(DESCRIPTOR);
                    onEventValue(data.readString(), data.readHashMap(getClass().getClassLoader()), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCatchUncaughtExceptions:
                    data.enforceInterface(DESCRIPTOR);
                    setCatchUncaughtExceptions(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDebugMode:
                    data.enforceInterface(DESCRIPTOR);
                    setDebugMode(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushOnAppStart:
                    data.enforceInterface(DESCRIPTOR);
                    pushOnAppStart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAutoBoot:
                    data.enforceInterface(DESCRIPTOR);
                    setAutoBoot(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setBootImagePath:
                    data.enforceInterface(DESCRIPTOR);
                    setBootImagePath(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getContactUsUrl:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getContactUsUrl();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_setVideoStart:
                    data.enforceInterface(DESCRIPTOR);
                    setVideoStart(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void setScenarioType(int type) throws RemoteException;

    void startWithConfigure(String appKey, String channel) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void setSessionContinueMillis(long interval) throws RemoteException;

    void onKillProcess() throws RemoteException;

    void openActivityDurationTrack(boolean enabled) throws RemoteException;

    void onPageStart(String viewName) throws RemoteException;

    void onPageEnd(String viewName) throws RemoteException;

    void enableEncrypt(boolean enabled) throws RemoteException;

    void onEvent(String eventId) throws RemoteException;

    void onEventKey(String eventId, String label) throws RemoteException;

    void onEventMap(String eventId, Map map) throws RemoteException;

    void onEventValue(String eventId, Map map, int value) throws RemoteException;

    void setCatchUncaughtExceptions(boolean enabled) throws RemoteException;

    void setDebugMode(boolean debugMode) throws RemoteException;

    void pushOnAppStart() throws RemoteException;

    void setAutoBoot(boolean autoBoot) throws RemoteException;

    void setBootImagePath(String bootImagePath) throws RemoteException;

    String getContactUsUrl() throws RemoteException;

    void setVideoStart(boolean videoStart) throws RemoteException;
}
