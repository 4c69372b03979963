/*
 * Holds one viewing-history record: programme id, set id, name, description, watched and total
 * times, save and modify date text, and two flags. The record can be passed through a Parcel or
 * written with Java serialization. The Parcel constructor and writeToParcel must keep the same
 * field order, because a parcel is read back by position. cloneFormOldVersion builds a record from
 * any other object by walking its declared field names and reading each known one through a public
 * getter, which invokeMethod finds by reflection and getFieldValue turns into text.
 */
package com.ixraren.protocols.databean.epg.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.protocols.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 观看历史记录
 */
public class WatchHistory implements Parcelable,Serializable{

	/**
	 * Kept fixed so that Java serialization still accepts records written before; changing it
	 * makes ObjectInputStream reject those streams with InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;
	
	/**
	 * 节目ID
	 */
	public String epgId;
	
	/***
	 * 集合Id
	 * */
	public String subId;
	/**
	 * 节目名称
	 */
	public String videoName;
	/**
	 * 观看时间
	 */
	public int watchTime;
	/**
	 * 节目总时长
	 */
	public int totalTime;
	/**
	 * 保存时间
	 */
	public String saveDate;
	
	public String modifyDate;
	
	/**
	 * 描述信息
	 */
	public String description;
	
	public boolean isCollectionUpdating;
	
	/***
	 * 是否已观看完毕
	 * */
	public boolean watchCompleted = false;
	
	
	/**
	 * watchCompleted is not a parameter and stays false, so callers must use setWatchCompleted to
	 * mark a record finished.
	 */
	public WatchHistory(String epgId, String subId, String videoName,
			String description, int watchTime, int totalTime, String saveDate,
			String modifyDate,boolean isCollectionUpdating) {
		super();
		this.epgId = epgId;
		this.videoName = videoName;
		this.description = description;
		this.subId = subId;
		this.watchTime = watchTime;
		this.totalTime = totalTime;
		this.isCollectionUpdating=isCollectionUpdating;
		this.saveDate = saveDate;
		this.modifyDate = modifyDate;
	}





	/**
	 * Leaves subId null and isCollectionUpdating false, as well as watchCompleted false.
	 */
	public WatchHistory(String epgId, String videoName, String description, int watchTime, 
			int totalTime, String saveDate, String modifyDate) {
		super();
		this.epgId = epgId;
		this.videoName = videoName;
		this.description = description;
		this.watchTime = watchTime;
		this.totalTime = totalTime;
		this.saveDate = saveDate;
		this.modifyDate = modifyDate;
	}

	
	/***
	 * 从老版本的历史记录映射到当前的version
	 * 
	 * */
	public static WatchHistory cloneFormOldVersion(Object old){
		
		// Each value starts at its default, so a field the old object lacks, or one the loop never
		// reaches, comes through as null, 0 or false.
		String epgId = null;
		String videoName = null;
		String description = null;
		String subId=null;
		int watchTime = 0;
		int totalTime = 0;
		String saveDate = null;
		String modifyDate = null;
		boolean isCollectionUpdating=false;
	    // A null argument throws NullPointerException here, outside the try block, so it reaches
	    // the caller.
	    Class<?> oldClass=old.getClass();
	    // Only fields declared directly on the old class are seen, not inherited ones. The array
	    // has no guaranteed order, so which fields are read before a failure can vary.
	    Field[] fields=oldClass.getDeclaredFields();
	    try{
	    	for(int i=0;i<fields.length;i++){
	    	    Field field=fields[i];
	    		// This log line also calls the getter, before any field name is matched.
	    		LogUtils.d("DB--", "clone "
						+" watch history with field  "+field.getName()+",value:"+getFieldValue(old, field.getName())
					);
	    		 // Each name is matched against the eight known ones, and any other declared field
	    		 // is only logged. The value always comes from the getter, never from the field
	    		 // itself, so a field without a matching public get method yields "".
	    		 if(field.getName().equals("description"))
	    			 description=getFieldValue(old, field.getName());
	    		 if(field.getName().equals("epgId")){
	    			 epgId=getFieldValue(old, field.getName());
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field epgid "+epgId
							);
	    			 
	    		 }
	    			
	    		 if(field.getName().equals("subId")){
	    			 subId=getFieldValue(old, field.getName());
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field subId "+subId
							);
	    		 }
	    			 
	    		 
	    		 if(field.getName().equals("videoName")){
	    			 videoName=getFieldValue(old, field.getName());
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field videoname "+videoName
							);
	    		 }
	    			 
	    		 if(field.getName().equals("watchTime")){
	    			 // Parses the getter's text, e.g. "120" gives 120. The "" from a missing
	    			 // getter, or null, throws NumberFormatException and jumps to the catch below.
	    			 watchTime=Integer.valueOf(getFieldValue(old, field.getName()));
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field watchtime "+watchTime
							);
	    		 }
	    			 
	    		 if(field.getName().equals("totalTime")){
	    			 totalTime=Integer.valueOf(getFieldValue(old, field.getName()));
	    			 
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field totaltime "+totalTime
							);
	    		 }
	    			
	    		 if(field.getName().equals("isCollectionUpdating")){
	    			 // Boolean.valueOf gives true only for "true" in any letter case, and "" or
	    			 // null give false. The getter looked up is getIsCollectionUpdating, built
	    			 // from the field name.
	    			 isCollectionUpdating=Boolean.valueOf(getFieldValue(old, field.getName()));	
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field isCollectionUpdating "+isCollectionUpdating
							);
	    		 }
	    			 
	    		 if(field.getName().equals("modifyDate")){
	    			 modifyDate=getFieldValue(old, field.getName());
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field modifydate "+modifyDate
							);
	    		 }
	    			 
	    		 if(field.getName().equals("saveDate")){
	    			 saveDate=getFieldValue(old, field.getName());
	    			 LogUtils.d("DB--", "clone "
								+" watch history with field saveDate "+saveDate
							);
	    		 }
	    			 
	             
			}
	    }catch(Exception e){
	    	// Any exception stops the loop at that field but is swallowed; the record is still
	    	// built from whatever was read so far.
	    	LogUtils.d("DB--", "can not clone watch history obj form old version with exception:"+e);
	    }
		// watchCompleted is not copied from the old object, so every cloned record starts as not
		// completed.
		WatchHistory history = new WatchHistory(epgId, subId, videoName,
				description, watchTime, totalTime, saveDate, modifyDate,isCollectionUpdating);
		LogUtils.d("DB--", "clone a old version watch history to new version success"+history.toString());
		return history;
	}
	
	/**
	 * Returns the getter result as text, e.g. a watchTime of 120 gives "120". A missing getter
	 * gives "", and a getter returning null gives null.
	 */
	public static String getFieldValue(Object target,String fieldName){
		// Passes the field name, not a method name, and relies on invokeMethod to add the get
		// prefix.
		Object value = invokeMethod(target, fieldName, null);
		return value == null ? null : value.toString();
	}
	/**
	 * Calls the public no-argument getter for a property name: "watchTime" becomes "WatchTime" and
	 * getWatchTime is invoked on owner. Returns "" when no such method exists or the call throws;
	 * otherwise it returns the getter's own result, which may be null.
	 */
	public static Object invokeMethod(Object owner, String methodName, Object[] args) { 

	    Class<? extends Object> ownerClass = owner.getClass(); 

	    // An empty methodName throws StringIndexOutOfBoundsException here, and it is not caught.
	    methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1); 

	    Method method = null; 
	    try { 
	        // getMethod sees only public methods, including inherited ones, and only the overload
	        // with zero parameters.
	        method = ownerClass.getMethod("get" + methodName); 
	    } catch (SecurityException e) { 
	    } catch (NoSuchMethodException e) { 
	        return ""; 
	    } 

	    try { 
	        // If a SecurityException left method null, this call throws and the catch returns ""
	        // as well.
	        return method.invoke(owner); 
	    } catch (Exception e) { 
	        return ""; 
	    } 
	} 
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * must change both.
	 */
	public WatchHistory(Parcel in){
		epgId=in.readString();
        subId=in.readString();
		watchTime=in.readInt();
		totalTime=in.readInt();
		videoName=in.readString();
		description=in.readString();
		modifyDate=in.readString();
		saveDate=in.readString();
		// Booleans travel as one byte, and any non-zero value reads as true.
		isCollectionUpdating=in.readByte()!=0;
		watchCompleted=in.readByte()!=0;
	}

	public String getDescription() {
		return description;
	}

	public String getEpgId() {
		return epgId;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public String getSubId() {
		return subId;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public String getVideoName() {
		return videoName;
	}

	public int getWatchTime() {
		return watchTime;
	}
	
	public  boolean isCollectionUpdating(){
		return isCollectionUpdating;
	}

	public boolean isWatchCompleted() {
		return watchCompleted;
	}

	public void setCollectionUpdating(boolean isCollectionUpdating) {
		this.isCollectionUpdating = isCollectionUpdating;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEpgId(String epgId) {
		this.epgId = epgId;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public void setSubEpgId(String subId) {
		this.subId = subId;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setWatchCompleted(boolean watchCompleted) {
		this.watchCompleted = watchCompleted;
	}

	public void setWatchTime(int watchTime) {
		this.watchTime = watchTime;
	}
	
	
    @Override
	public String toString() {
		// Includes only the id, the times and the dates; this is also the text cloneFormOldVersion
		// logs after building a record.
		return "Task with title "+epgId+",watchTime:"+watchTime+",totalTime:"+totalTime+",saveDate:"+saveDate+",modifyDate:"+modifyDate;
	}
    
    
    /**
     * The framework uses this to rebuild instances from a parcel, so it must stay public, static
     * and named CREATOR.
     */
    public static final  Parcelable.Creator<WatchHistory> CREATOR = new Creator<WatchHistory>() {
			
			@Override
			public WatchHistory[] newArray(int size) {
				return new WatchHistory[size];
			}
			
			@Override
			public WatchHistory createFromParcel(Parcel source) {
				return new WatchHistory(source);
			}
		};
	
	@Override
	public int describeContents() {
		// Zero because the record carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as WatchHistory(Parcel)
		dest.writeString(epgId);
		dest.writeString(subId);
		dest.writeInt(watchTime);
		dest.writeInt(totalTime);
		dest.writeString(videoName);
		dest.writeString(description);
		dest.writeString(modifyDate);
		dest.writeString(saveDate);
		// Written as 1 or 0 to match the byte reads in the Parcel constructor.
		dest.writeByte((byte) (isCollectionUpdating?1:0));
		dest.writeByte((byte) (watchCompleted?1:0));
	}

}
