/*
 * Stand-in for the outside P2P engine's service interface (common.IP2PService, an AIDL interface):
 * the calls P2PServiceCompat's binder implements, in the shape the AIDL tool gives them, used in
 * process.
 */
package common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IP2PService extends IInterface {

    void setTime(long timeMS);

    void stop();

    void reset();

    String getPlayUrl(String url);

    void setExtraTraceId(String extraTraceId);

    abstract class Stub extends Binder implements IP2PService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
