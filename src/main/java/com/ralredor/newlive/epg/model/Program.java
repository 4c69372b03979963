/*
 * Holds one program schedule as an ordered list of ProgramContent entries and answers questions
 * about it relative to the current time from TimeUtils. getRecentProgramContent does the core
 * scan: it finds the entry airing now plus the one after it. The playing, upcoming and position
 * methods all build on that result. Each public query rescans the list and reads the clock again,
 * so results can differ between calls made near a boundary.
 */
package com.ralredor.newlive.epg.model;

import com.ralredor.tvcore.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 节目单.
 */

public class Program {
    /**
     * 是否预约该节目单.
     */
    private boolean appoint;

    public boolean isAppoint() {
        return appoint;
    }

    public void setAppoint(boolean appoint) {
        this.appoint = appoint;
    }

    /**
     * 节目ID.
     */
    private String id;
    private List<ProgramContent> content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ProgramContent> getContent() {
        return content;
    }

    public void setContent(List<ProgramContent> content) {
        this.content = content;
    }

    /**
     * Scans in list order and returns the first entry whose half-open range [start, end) holds
     * now, paired with the next entry if there is one. For example, ranges [0,10), [10,20),
     * [20,30) with now 15 give entries 1 and 2, while now 25 gives only entry 2. A negative start
     * time met before any match ends the scan with null, as do a null list and no match at all.
     */
    public ProgramContent[] getRecentProgramContent() {
        if (content != null) {
            long now = TimeUtils.getCurrentTime();
            for (int i = 0; i < content.size(); i++) {
                long startTime = content.get(i).getStartTime();
                long endTime = content.get(i).getEndTime();
                if (startTime >= 0) {
                    if (now >= startTime && now < endTime) {
                        if (i + 1 < content.size()) {
                            return new ProgramContent[]{content.get(i), content.get(i + 1)};
                        } else {
                            return new ProgramContent[]{content.get(i)};
                        }
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 获取节目单中正在播放的节目.
     *
     * @return 正在播放的节目或null.
     */
    public ProgramContent getPlayingProgramContent() {
        ProgramContent[] contents = getRecentProgramContent();
        if (contents != null) {
            return contents[0];
        } else {
            return null;
        }
    }

    /**
     * Returns the entries from the currently playing one to the end of the list, the playing entry
     * included, skipping null slots; the result is null when nothing is playing.
     */
    public List<ProgramContent> getWillPlayContents() {
        int typeNextIndex = getNextProgramContentPosition();
        if (typeNextIndex < 0) {
            return null;
        } else {
            List<ProgramContent> programContentList = new ArrayList<>();
            for (int i = typeNextIndex; i < getContent().size(); i++) {
                if (content.get(i) != null) {
                    programContentList.add(content.get(i));
                }
            }
            return programContentList;
        }
    }

    /**
     * Nothing playing gives null; otherwise the result holds the same entries as
     * getWillPlayContents, which already starts with the playing entry.
     */
    public List<ProgramContent> getCurrentAndWillPlayContents() {
        List<ProgramContent> programContentList = new ArrayList<>();
        if (getPlayingProgramContent() == null) {
            /**
             * 没有正在播放的节目.
             */
            return null;
        } else {
            if (getWillPlayContents() != null) {
                programContentList.addAll(getWillPlayContents());
            }
        }
        return programContentList;
    }

    private int getNextProgramContentPosition() {
        ProgramContent[] contents = getRecentProgramContent();
        if (contents != null && contents.length >= 0) {
            // indexOf matches by equals, which ProgramContent does not override, so this locates
            // the entry by reference.
            return getContent().indexOf(contents[0]);
        } else {
            return -1;
        }
    }

    /**
     * Compares each entry's ProgramContent.hashCode and returns the first match in list order, or
     * null; content must already be set, since it is iterated directly.
     */
    public ProgramContent getProgramContentByHashCode(int hashCode) {
        ProgramContent programResult = null;
        for (ProgramContent pr : content) {
            if (pr.hashCode() == hashCode) {
                programResult = pr;
                break;
            }
        }
        return programResult;
    }


}
