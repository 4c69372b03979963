package com.ixraren.ottplayer.entity.play;

import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.iplayer.IPlayer;

import java.util.TreeMap;

/**
 * play接口返回的节目信息
 */
public interface BoxPlay {

    boolean isPPVod();

    boolean isPPLive2();

    String getTitle();

    String getVt();

    int getLowerFt(int ft);

    int getHigherFt(int ft);

    String getVideoUrl(int ft);

    long getStrTime();

    int getEndTime();

    boolean checkIfCanPlay(int ft);

    boolean checkFtExist(int ft);

    TreeMap<IPlayer.Definition, PlayURL> getFtList(long sessionHandle);
}
