/*
 * Holds one channel's carousel schedule response: status fields plus a DataBean with a flat
 * program list and a wrapper list, and tracks which entry is on air now. The outer bean moves
 * between Android components as a Parcelable, and DataBean, being Serializable, rides inside it
 * through writeValue. DataBean finds the airing entry with a recursive binary search that parses
 * each entry's begin and end strings as yyyy-MM-dd HH:mm:ss and compares them with the device
 * clock. Each hit also stores a current and next position pair, with next wrapping to 0 after the
 * last entry. Until a search or setter runs, every stored position stays 0, so the position-based
 * getters return the first entries.
 */
package com.ixraren.protocols.databean.epg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.protocols.utils.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OTTCarouselProgramListBean implements Parcelable {
    public String success;
    public int code;
    public String msg;
    public DataBean data;
    public String channelId;
    public String categoryPos;
    public String channelPos;
    public String channelTitle;

    public OTTCarouselProgramListBean(){

    }

    /**
     * Reads fields in the order writeToParcel writes them. channelId, categoryPos, channelPos and
     * channelTitle are never written, so they come back null after a round trip.
     */
    public OTTCarouselProgramListBean(Parcel in) {
        success = in.readString();
        code = in.readInt();
        msg = in.readString();
        data = (DataBean) in.readValue(DataBean.class.getClassLoader());
    }


    /**
     * The write order here and the read order in the Parcel constructor must stay identical, or
     * every later field is read as the wrong type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OTTCarouselProgramListBean> CREATOR = new Creator<OTTCarouselProgramListBean>() {
        @Override
        public OTTCarouselProgramListBean createFromParcel(Parcel in) {
            return new OTTCarouselProgramListBean(in);
        }

        @Override
        public OTTCarouselProgramListBean[] newArray(int size) {
            return new OTTCarouselProgramListBean[size];
        }
    };

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Two independent cursors live here: the program positions index into list, and the show
     * positions index into wrapperList.
     */
    public static class DataBean implements Serializable {
        public List<SimpleVideoBean> list;
        public List<OTTWrapperBean> wrapperList;
        public int currentProgramPosition = 0;
        public int nextProgramPosition = 0;
        public int currentShowProgramPosition = 0;
        public int nextShowProgramPosition = 0;
        /**
         * Parses in the device's default time zone, so schedule strings are read as local time.
         */
        public SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public List<SimpleVideoBean> getList() {
            return list;
        }


        public void setList(List<SimpleVideoBean> list) {
            this.list = list;
        }

        public List<OTTWrapperBean> getWrapperData() {
            return wrapperList;
        }


        public void setWrapperData(List<OTTWrapperBean> wrapperData) {
            this.wrapperList = wrapperData;
        }

        /**
         * Returns the wrapper index whose program covers the current time, or -1 when the list is
         * null, empty or no entry matches. A hit also stores the current and next show positions
         * as a side effect.
         */
        public  int getCurrentShowProgramPosition() {
            if(wrapperList==null||wrapperList.isEmpty()){
                return -1;
            }
            long currentTimeMillis = new Date().getTime();
          return  binarySearchWrapper(currentTimeMillis,wrapperList,0,wrapperList.size()-1);

        }
        /**
         * An exact match on a wrapper's index field wins first and returns its offset without
         * updating the stored show position. For example, with index values 3, 7 and 9, position 7
         * returns 1. Only when nothing matches does it fall back to the time search.
         */
        public  int getCurrentShowProgramPositionVia(int position) {
            if(wrapperList==null||wrapperList.isEmpty()){
                return -1;
            }
            for (int i = 0; i <wrapperList.size();i++ ) {
                if(position==wrapperList.get(i).index){
                    return i;
                }
            }
            long currentTimeMillis = new Date().getTime();
            return  binarySearchWrapper(currentTimeMillis,wrapperList,0,wrapperList.size()-1);

        }


        public  int getCurrentProgramPosition() {
           return currentProgramPosition;
        }

        /**
         * Next wraps to the start. With 5 entries, position 2 gives next 3 and position 4 gives
         * next 0. list must be non-null.
         */
        public void setCurrentProgramPosition(int position){
            currentProgramPosition=position;
            if(list.size()>0){
                if(currentProgramPosition<list.size()-1){
                    setNextProgramPosition(currentProgramPosition+1);
                }else {
                    setNextProgramPosition(0);
                }
            }
        }


        public void setNextProgramPosition(int nextProgramPosition) {
            this.nextProgramPosition = nextProgramPosition;
        }

        /**
         * Same wrapping rule as setCurrentProgramPosition, applied to wrapperList.
         */
        public void setCurrentShowProgramPosition(int position){
            currentShowProgramPosition=position;
            if(wrapperList.size()>0){
                if(currentShowProgramPosition<wrapperList.size()-1){
                    setNextShowProgramPosition(currentShowProgramPosition+1);
                }else {
                    setNextShowProgramPosition(0);
                }
            }
        }

        public int setNextShowProgramPosition(int nextShowProgramPosition) {
            this.nextShowProgramPosition = nextShowProgramPosition;
            return nextShowProgramPosition;
        }

        public int getNextProgramPosition() {
            return nextProgramPosition;
        }

        /**
         * Walks list backward from position to the nearest entry whose videoType is not 1. A
         * negative position, or reaching index 0 on a type-1 entry, yields the last wrapper's
         * data. With types [0,1,1] and position 2, it steps 2, 1, 0 and returns list[0]. The guard
         * checks wrapperList, yet the loop indexes list, so position must be below list.size().
         */
        public SimpleVideoBean getCurrentShowProgram(int position){
           if(wrapperList==null||wrapperList.size()==0){
               return null;
           }
            if(position<0){
                return  wrapperList.get(wrapperList.size()-1).data;
            }
            for (int i = position; i >=0; i--) {
                if(list.get(i).videoType!=1){
                    return list.get(i);
                }else {
                    if(i==0){
                        return  wrapperList.get(wrapperList.size()-1).data;
                    }
                }
            }
            return wrapperList.get(wrapperList.size()-1).data;
        }

        /**
         * Uses the stored show position directly, with no bounds or empty check.
         */
        public SimpleVideoBean getCurrentShowProgram(){
                return wrapperList.get(currentShowProgramPosition).data;
        }

        public SimpleVideoBean getCurrentProgram(){
                return list.get(currentProgramPosition);
        }

        public OTTWrapperBean getCurentWraperProgram(){
            return wrapperList.get(currentShowProgramPosition);
        }

        public SimpleVideoBean getNextProgram(){
            return list.get(nextProgramPosition);
        }

        public OTTWrapperBean getNextWraperProgram(){
            return wrapperList.get(nextShowProgramPosition);
        }

        /**
         * Scans forward from the entry after currentProgramPosition to the first one whose
         * videoType is not 1. With types [0,1,1,0] and current 0, it checks indexes 1, 2 and 3 and
         * returns list[3]. Starting at or past the last index, or finding no match, returns the
         * first wrapper's data.
         */
        public SimpleVideoBean getNextShowProgram(int currentProgramPosition){
            if(wrapperList==null||wrapperList.size()==0){
                return null;
            }
            if(currentProgramPosition>=list.size()-1){
                return  wrapperList.get(0).data;
            }
            for (int i =currentProgramPosition ; i <list.size()-1; ) {
                if(list.get(i+1).videoType!=1){
                    return list.get(i+1);
                }else {
                    if(i==list.size()-1){
                        return  wrapperList.get(0).data;
                    }
                    i++;
                }
            }
            return  wrapperList.get(0).data;
        }


        /**
         * Unlike the next-position logic, this does not wrap: the first entry has no previous one
         * and gives null.
         */
        public SimpleVideoBean getLastProgram(){
            if(currentProgramPosition==0){
                return null;
            }
            return list.get(currentProgramPosition-1);
        }


        /**
         * Also does not wrap. The last entry, a null list or an empty list all give null.
         */
        public SimpleVideoBean getAdNextProgram(){
            if(list==null||list.size()==0||(currentProgramPosition==list.size()-1)){
                return null;
            }
            return list.get(currentProgramPosition+1);
        }

        /**
         * Assumes list is sorted by time with no overlaps. It recurses on (low, mid) or (mid,
         * high) instead of mid±1, so the range shrinks to two elements and is then settled by the
         * base case. Size 5: mid 2; if now is before list[2], the range becomes (0,2), mid 1, then
         * (0,1), where indexes 0 and 1 are tested directly.
         */
        private int binarySearch(long currentTimeMillis, List<SimpleVideoBean> list, int low, int high) {
            int mid = 0;
            if (high < low)
                return -1;

            // With one or two elements left, each candidate is checked directly. A time that falls
            // in a gap between programs ends here with -1.
            if (high - low <= 1) {
                if (isDateCheckedin(currentTimeMillis, list.get(low))) {
                    setCurrentProgramPosition(low);
                    return  low;
                } else if (isDateCheckedin(currentTimeMillis, list.get(high))) {
                    setCurrentProgramPosition(high);
                    return high;
                }
                return  -1;
            }
            mid = ((high - low) / 2) + low;
            LogUtils.d("OTTCarouselProgramListBean","go to binarySearch mid="+mid+"  size="+list.size()+" low="+low+" high="+high);
            SimpleVideoBean simpleVideoBean = list.get(mid);
            String beginTime = simpleVideoBean.beginTime;
            String endTime = simpleVideoBean.endTime;
            Date date=null;
            Date endDate=null;
            // A bad time string at mid aborts the whole search with -1 rather than skipping that
            // entry.
            try {
                date = format.parse(beginTime);
                endDate = format.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
            // The interval is half-open: a program ending at 10:00 is no longer current at
            // 10:00:00, and the next one starting then is.
            if (date.getTime() <= currentTimeMillis && endDate.getTime() > currentTimeMillis) {
                setCurrentProgramPosition(mid);
                return mid;
            } else if (currentTimeMillis < date.getTime()) {
                return  binarySearch(currentTimeMillis, list, low, mid);
            } else if (currentTimeMillis >= endDate.getTime()) {
                return binarySearch(currentTimeMillis, list, mid, high);
            } else {
            return -1;
            }

        }

        /**
         * Mirrors binarySearch over each wrapper's data, but on a hit it sets the show positions
         * instead of the program positions.
         */
        private int binarySearchWrapper(long currentTimeMillis, List<OTTWrapperBean> list, int low, int high) {
            int mid = 0;
            if (high < low)
                return -1;

            if (high - low <= 1) {
                if (isDateCheckedin(currentTimeMillis, list.get(low).data)) {
                    setCurrentShowProgramPosition(low);
                    return  low;
                } else if (isDateCheckedin(currentTimeMillis, list.get(high).data)) {
                    setCurrentShowProgramPosition(high);
                    return high;
                }
                return  -1;
            }
            mid = ((high - low) / 2) + low;
            SimpleVideoBean simpleVideoBean = list.get(mid).data;
            String beginTime = simpleVideoBean.beginTime;
            String endTime = simpleVideoBean.endTime;
            Date date=null;
            Date endDate=null;
            try {
                date = format.parse(beginTime);
                endDate = format.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return -1;
            }
            if (date.getTime() <= currentTimeMillis && endDate.getTime() > currentTimeMillis) {
                setCurrentShowProgramPosition(mid);
                return mid;
            } else if (currentTimeMillis < date.getTime()) {
            return  binarySearchWrapper(currentTimeMillis, list, low, mid);
            } else if (currentTimeMillis >= endDate.getTime()) {
                return binarySearchWrapper(currentTimeMillis, list, mid, high);
            } else {
            return -1;
            }

        }



        /**
         * Uses its own formatter rather than the shared field. An unparseable time counts as not
         * on air instead of failing.
         */
        private boolean isDateCheckedin(long currentTimeMillis, SimpleVideoBean videoBean) {
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String beginTime = videoBean.beginTime;
            String endTime = videoBean.endTime;
            Date date;
            Date endDate;
            try {
                date = format.parse(beginTime);
                endDate = format.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            if (date.getTime() <= currentTimeMillis && endDate.getTime() > currentTimeMillis) {
                return true;
            }
            return false;
        }


        /**
         * Returns the airing index, or -1 after resetting the current position to 0 so the getters
         * still point at a valid entry. A null or empty list returns 0 and leaves all positions
         * untouched.
         */
        public int resetCurrPlayPos() {
            Date date = new Date();
            if(list==null||list.isEmpty()){
                return 0;
            }
            long currentTimeMillis = date.getTime();
            int pos = binarySearch(currentTimeMillis, list, 0, list.size() - 1);
            if(pos==-1){
                setCurrentProgramPosition(0);
            }
            return  pos;
        }

        /**
         * Includes both lists in full, so the output grows with the schedule size.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "list=" + list +
                    ", wrapperList=" + wrapperList +
                    ", currentProgramPosition=" + currentProgramPosition +
                    ", nextProgramPosition=" + nextProgramPosition +
                    ", currentShowProgramPosition=" + currentShowProgramPosition +
                    ", nextShowProgramPosition=" + nextShowProgramPosition +
                    ", format=" + format +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "OTTCarouselProgramListBean{" +
                "success='" + success + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", channelId='" + channelId + '\'' +
                ", categoryPos='" + categoryPos + '\'' +
                ", channelPos='" + channelPos + '\'' +
                ", channelTitle='" + channelTitle + '\'' +
                '}';
    }
}
