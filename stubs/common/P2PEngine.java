/*
 * Stand-in for the outside P2P engine (package common) that P2PServiceCompat drives. The engine's
 * native core is absent here, so nothing is accelerated: a play url is handed back unchanged.
 */
package common;

import android.content.Context;

public class P2PEngine {

    public P2PEngine(Context context) {
    }

    public void init() {
    }

    public void release() {
    }

    public void setTime(long timeMS) {
    }

    public String getPlayUrl(String url) {
        return url;
    }

    public void setExtraTraceId(String extraTraceId) {
    }
}
