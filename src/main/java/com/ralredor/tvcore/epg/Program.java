/*
 * Holds one channel's schedule as a list of ProgramContent entries. It locates the entry airing at
 * server time and derives from it the playing entry, the next one and the rest of the day. It also
 * finds entries by their hash code.
 */
package com.ralredor.tvcore.epg;

import com.ralredor.tvcore.util.ServerTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Program {
    private List<ProgramContent> content;
    private String id;
    private boolean appoint;

    public boolean isAppoint() {
        return appoint;
    }

    public void setAppoint(boolean appoint) {
        this.appoint = appoint;
    }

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
     * Scans in list order for the first entry with start <= now < end and returns it together with
     * the entry after it, or alone if it is last. For entries [10-20, 20-30], now=15 gives both
     * entries and now=25 gives only the second. Returns null for a null list or when no entry
     * matches.
     */
    public ProgramContent[] getRecentProgramContent() {
        if(this.content==null){
            return null;
        }

        long now = ServerTime.getServerTime();
        for(int i=0;i<this.content.size();i++){
            if(this.content.get(i)==null){
                continue;
            }
            long start = this.content.get(i).getStartTime();
            long end = this.content.get(i).getEndTime();
            // A negative start ends the whole search with null, even if a later entry would match.
            if(start<0){
                return null;
            }
            if(now>=start && now<end){
                if(i+1>=this.content.size()){
                    return new ProgramContent[]{this.content.get(i)};
                }else {
                    return new ProgramContent[]{this.content.get(i),this.content.get(i+1)} ;
                }

            }
        }
        return null;
    }

    public ProgramContent getPlayingProgramContent() {
        ProgramContent[] array = getRecentProgramContent();
        return array != null ? array[0] : null;
    }

    /**
     * Returns the entry airing now and every entry after it, without nulls; with four entries and
     * index 1 airing, this gives entries 1 to 3.
     */
    public List<ProgramContent> getWillPlayContents() {
        int position = getNextProgramContentPosition();
        if (position < 0) {
            return null;
        }

        List<ProgramContent> arrayList = new ArrayList<ProgramContent>();
        for(int i = position; i < getContent().size(); i++) {
            if(content.get(i)==null){
                continue;
            }
            arrayList.add(content.get(i));
        }
        return arrayList;
    }

    private int getNextProgramContentPosition() {
        ProgramContent[] array = getRecentProgramContent();
        if (array == null || array.length < 0) {
            return-1;
        }
        // ProgramContent does not override equals, so indexOf finds the same instance, which came
        // from this list.
        return getContent().indexOf(array[0]);
    }

    /**
     * Returns the first entry whose hashCode matches, or null if none does. content must be
     * non-null and hold no null entries. Because hashCode sums several fields, different entries
     * can collide, and then the earlier one wins.
     */
    public ProgramContent getProgramContentByHashCode(int hashcode){
        Iterator<ProgramContent> it = content.iterator();
        ProgramContent programContent = null;
        while(it.hasNext()){
            programContent = (ProgramContent)it.next();
            if(programContent.hashCode() == hashcode){
                break;
            }
            programContent = null;
        }
        return programContent;
    }
}
