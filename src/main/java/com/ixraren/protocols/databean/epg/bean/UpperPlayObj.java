package com.ixraren.protocols.databean.epg.bean;

import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.error.Error;
import com.ixraren.protocols.iplayer.IPlayer;

import java.util.TreeMap;

/**
 * play接口解析后交给播放层的数据，时间单位为秒
 */
public class UpperPlayObj {

    public TreeMap<IPlayer.Definition, PlayURL> urls;
    public Error error;

    /** 服务器时间 */
    public long svrTime;
    /** 节目开始时间 */
    public long startTime;
    /** 服务器时间与本地时间之差 */
    public long localTimeOffset;

    @Override
    public String toString() {
        return "[UpperPlayObj][svrTime:" + svrTime + ",startTime:" + startTime + ",localTimeOffset:"
                + localTimeOffset + ",urls:" + urls + "]";
    }
}
