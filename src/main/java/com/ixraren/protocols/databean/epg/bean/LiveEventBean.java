/*
 * Carries a response with a return code, a message, a time span and a data block of timestamped
 * match events, each event naming its type, player, team and minute. All members are public fields
 * with plain getters and setters, except getEventTime, which parses the stored minute text and
 * maps it onto a single running scale.
 */
package com.ixraren.protocols.databean.epg.bean;

import android.text.TextUtils;

import java.util.List;

public class LiveEventBean {

    public DataBean data;
    public String retCode;
    public String retMsg;
    public long timeSpan;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /**
     * Data block holding the request time fields and the event list; toString prints all four
     * fields and shows list through the list's own toString.
     */
    public static class DataBean {

        public long timestamp;
        public int requestSecond;

        public int getRequestSecond() {
            return requestSecond;
        }

        public void setRequestSecond(int requestSecond) {
            this.requestSecond = requestSecond;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getUtc_time() {
            return utc_time;
        }

        public void setUtc_time(String utc_time) {
            this.utc_time = utc_time;
        }

        public String utc_time;
        public List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DataBean{");
            sb.append("requestSecond=").append(requestSecond);
            sb.append(", timestamp=").append(timestamp);
            sb.append(", utc_time='").append(utc_time).append('\'');
            sb.append(", list=").append(list);
            sb.append('}');
            return sb.toString();
        }

        /**
         * One match event; eventTime and eventTimeExtra are kept as text and are parsed only when
         * getEventTime is called.
         */
        public static class ListBean {

            public String event;
            public String eventName;
            public String eventPlayerId;
            public String eventPlayerName;
            public String eventTime;
            public String eventTimeExtra;
            public String teamId;

            public String getEvent() {
                return event;
            }

            public void setEvent(String event) {
                this.event = event;
            }

            public String getEventName() {
                return eventName;
            }

            public void setEventName(String eventName) {
                this.eventName = eventName;
            }

            public String getEventPlayerId() {
                return eventPlayerId;
            }

            public void setEventPlayerId(String eventPlayerId) {
                this.eventPlayerId = eventPlayerId;
            }

            public String getEventPlayerName() {
                return eventPlayerName;
            }

            public void setEventPlayerName(String eventPlayerName) {
                this.eventPlayerName = eventPlayerName;
            }

            public String getEventTimeExtra() {
                return eventTimeExtra;
            }

            public void setEventTimeExtra(String eventTimeExtra) {
                this.eventTimeExtra = eventTimeExtra;
            }

            public String getTeamId() {
                return teamId;
            }

            public void setTeamId(String teamId) {
                this.teamId = teamId;
            }
            /**
             * The setter takes text while the getter returns an int, so the two do not form a
             * plain property pair.
             */
            public void setEventTime(String eventTime) {
                this.eventTime = eventTime;
            }
            /**
             * Parses eventTime and eventTimeExtra with Integer.valueOf, so a null or non-numeric
             * eventTime throws NumberFormatException; an empty or null extra is treated as absent.
             */
            public int getEventTime() {
                //比赛时间加时问题
                int eventTime = Integer.valueOf(this.eventTime);
                // Up to minute 45 the extra is added as is, e.g. 45 with extra 2 gives 47.
                if (eventTime<=45){
                    if (TextUtils.isEmpty(getEventTimeExtra())){
                        return eventTime;
                    }else {
                        return eventTime + Integer.valueOf(getEventTimeExtra());
                    }
                }else if (eventTime>45&&eventTime<=90){
                    if (TextUtils.isEmpty(getEventTimeExtra())){
                        return eventTime+20;
                    }else {
                        return eventTime+20 + Integer.valueOf(getEventTimeExtra());
                    }
                }else {
                    // Above 90 the shift is 25; a positive extra is not added, while zero or a
                    // negative extra is, e.g. 95 with extra 4 gives 120 and 95 with extra -1 gives
                    // 119.
                    if (!TextUtils.isEmpty(getEventTimeExtra())){
                        int extraTime = Integer.valueOf(getEventTimeExtra());
                        if (extraTime>0){
                            return eventTime+25;
                        }else {
                            return eventTime+25+extraTime;
                        }
                    }else {
                        return eventTime+25;
                    }
                }

            }
        }
    }
}
