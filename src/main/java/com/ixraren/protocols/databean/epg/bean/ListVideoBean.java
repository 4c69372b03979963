/*
 * Holds one list of videos with its paging counts and labels, and finds entries in that list by
 * equality: getCurrentVideo returns the stored element equal to a given one, getNextVideo returns
 * the element after it, and toString prints the id, the title and each element's url.
 */
package com.ixraren.protocols.databean.epg.bean;

import java.io.Serializable;
import java.util.List;

public class ListVideoBean implements Serializable {

    public int id;
    public String title;
    public String description;
    public int currentCount;
    public int totalCount;
    public String type;

    public String setctionid;

    public String typename;

    public int vsValue;
    public int vt = 22;
    public List<SimpleVideoBean> list;

    /**
     * Returns null when the given video is not in the list, because indexOf gives -1 and the index
     * then becomes 0.
     */
    public SimpleVideoBean getNextVideo(SimpleVideoBean simpleVideoBean) {
        int index = -1;
        if (list != null) {
            for (int n = 0; n < list.size(); n++) {
                index = list.indexOf(simpleVideoBean) + 1;
            }
        }
        // the last video has no next one
        if (index > 0 && index < list.size()) return list.get(index);
        return null;
    }

    /**
     * Returns the list's own element, which can be a different object that is equal to the
     * argument.
     */
    public SimpleVideoBean getCurrentVideo(SimpleVideoBean simpleVideoBean) {
        int index = -1;
        if (list != null) {
            index = list.indexOf(simpleVideoBean);
        }
        if (index < 0) return null;
        return list.get(index);
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder("id:" + id + ",title:" + title);
        value.append(",subIdArray[");
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Each element and its url must be non-null here; a list whose urls are a and b
                // prints as subIdArray[,a,b].
                value.append(",").append(list.get(i).url.toString());
            }
        }
        value.append("]");
        return value.toString();
    }
}
