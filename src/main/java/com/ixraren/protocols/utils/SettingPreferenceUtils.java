/*
 * Stores and reads player settings in one private SharedPreferences file: the skip-intro/outro
 * flag, engine index, definition, per-player scale index, list play order and three channel or
 * category ids. It also holds helpers that pick and filter definition lists. init must run before
 * any getter or setter; until it has, each getter logs an error and returns a fallback and each
 * setter logs and writes nothing. Setters use commit, which writes synchronously. rectifyFt
 * chooses the definition to play from a map of available ones, while the list and map helpers turn
 * a bit mask into values and drop or merge entries in place.
 */
package com.ixraren.protocols.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.iplayer.IPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 *
 *设置保存在SharedPreferences中
 *目前可以记录scale，码率，播放引擎，跳过片头片尾，列表播放顺序，channelId
 */
public class SettingPreferenceUtils {

	public static final String TAG=SettingPreferenceUtils.class.getSimpleName();
	/**
	 * Shared by every method and null until init runs. The first Context passed to init fixes it
	 * for the life of the process, because later init calls do nothing.
	 */
	public static SharedPreferences preferences;
	public static void init(Context context){
		if(preferences==null){
			preferences=context.getSharedPreferences("setting_preferences", Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * 获取是否跳过片头片尾的偏好
	 * 
	 * @return 保存的状态，默认true；未初始化时返回false
	 */
	public static boolean getSkipReference() {
		// Before init this returns false, while after init an absent key reads as true, so callers
		// can't tell an unset preference from an uninitialized store.
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getSkipReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return false;
		}
		return preferences.getBoolean("head_tail_reference", true);
	}

	/**
	 * 保存是否跳过片头片尾的偏好
	 */
	public static boolean saveSkipReference(boolean skipHeadTail) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveSkipReference+" + skipHeadTail
					+ "][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return false;
		}
		LogUtils.d("PLAYER--", "[Tools][saveSkipReference][log>>>saveSkipReference" + skipHeadTail);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("head_tail_reference", skipHeadTail);
		// commit's result tells whether the write reached storage; this is the only setter that
		// passes it back.
		return editor.commit();
	}

	/**
	 * 得到保存的播放引擎
	 * 
	 * @return 保存的引擎序号，默认DataConfig.getDefaultEngIndex()
	 */
	public static int getEngPreference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getEngPreference][log>>>getEngPreference () Exception happend," +
					"This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return DataConfig.getDefaultEngIndex();
		}
		int playMode = preferences.getInt("engine_preference", DataConfig.getDefaultEngIndex());
		LogUtils.d("PLAYER--", "[Tools][getEngPreference][log>>>getEngPreference" + playMode);
		return playMode;
	}

	/**
	 * 保存播放引擎
	 */
	public static void saveEngPreference(int mode) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveEngPreference:" + mode
					+ "][log>>Exception happened,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return;
		}
		LogUtils.d("PLAYER--", "[Tools][saveEngPreference][log>>>saveEngPreference" + mode);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("engine_preference", mode);
		editor.commit();
		
	}

	/**
	 * 得到保存的码率偏好
	 * 
	 * @return 播放码率，默认DataConfig.defaultFt
	 */
	public static IPlayer.Definition getftReference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", " [Tools][getftReference][log>>>getftReference()Exception happend,"
					+ "This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return DataConfig.defaultFt;
		}
		// Definitions are stored as their enum ordinal and mapped back by getDefiniationViaValue,
		// so reordering the Definition enum changes what already stored values mean.
		int ordinal = preferences.getInt("picture_reference", DataConfig.defaultFt.ordinal());
		LogUtils.d("PLAYER--", "[Tools][getftReference][log>>getftReference" + ordinal);
		return IPlayer.Definition.getDefiniationViaValue(ordinal);
	}

	/**
	 * 保存码率偏好
	 */
	public static void saveFtReference(IPlayer.Definition ft) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveFtReference:" + ft
					+ "][log>>Exception happened,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return;
		}
		LogUtils.d("PLAYER--", "[Tools][saveFtReference][log>>>saveFtReference" + ft);
		final SharedPreferences.Editor editor = preferences.edit();
		// ft must be non-null, as ordinal() is called on it; the int written here is what
		// getftReference reads back.
		editor.putInt("picture_reference", ft.ordinal());
		editor.commit();
	}

	/**
	 * 得到保存的画面比例偏好
	 * 
	 * @return 比例序号，默认DataConfig.defaultScale
	 */
	public static int getScaleIndexPreference(String playername) {
		// A null or empty player name falls back to a shared key, so each named player keeps its
		// own scale and unnamed callers share one. saveScalePreference applies the same fallback
		// so reads and writes meet on the same key.
		if (TextUtils.isEmpty(playername))
			playername = "scale_reference";
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getScaleIndexPreference][log>>>Exception happened,"
					+ "This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return DataConfig.defaultScale;
		}
		int scale = preferences.getInt(playername, DataConfig.defaultScale);
		LogUtils.d("PLAYER--", "[Tools][getScaleIndexPreference][scaleIndex:" + scale + "][with player name"
				+ playername);
		return scale;
	}

	/**
	 * 保存画面比例偏好
	 */
	public static void saveScalePreference(String playerName, int scaleIndex) {
		if (TextUtils.isEmpty(playerName))
			playerName = "scale_reference";
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveScalePreference:" + scaleIndex
					+ "][log>>Exception happened,This player has not been initlized!Should invoke initPlayer(Context ctx) method first");
			return;
		}
		LogUtils.d("PLAYER--", "[Tools][saveScalePreference][log>>>saveScalePreference" + scaleIndex + ",with player name:" + playerName);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(playerName, scaleIndex);
		editor.commit();
	}

	/**
	 * 获得列表播放模式
	 * 
	 * @return 保存的顺序
	 */
	public static int getOrderReference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getOrderReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			// Returns -1 before init but 1 as the stored default after init, so this value alone
			// marks the uninitialized case.
			return -1;
		}
		return preferences.getInt("order_reference", 1);
	}

	/**
	 * 存储列表播放顺序
	 */
	public static void saveOrderReference(int orderReference) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveOrderReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("order_reference", orderReference);
		editor.commit();
	}

	/**
	 * 获取保存的channelId
	 */
	public static String getChannelReference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getChannelReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return null;
		}
		// Null both when uninitialized and when nothing has been saved.
		return preferences.getString("channel_id", null);
	}

	/**
	 * 存储channelId
	 */
	public static void saveChannelId(String channelId) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveChannelId" + channelId
					+ "][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		LogUtils.d(TAG, "[saveChannelId]" + channelId);
		editor.putString("channel_id", channelId);
		editor.commit();
	}

	/**
	 * Same pattern as the channel id, under a separate key; saveOttepgCategoryId writes the value
	 * read here, and null means uninitialized or never saved.
	 */
	public static String getOttepgCategoryReference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getOttepgCategoryReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return null;
		}
		return preferences.getString("ottepg_category_id", null);
	}

	public static void saveOttepgCategoryId(String categoryId) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveOttepgCategoryId" + categoryId
					+ "][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		LogUtils.d(TAG, "[saveOttepgCategoryId]" + categoryId);
		editor.putString("ottepg_category_id", categoryId);
		editor.commit();
	}

	/**
	 * Pairs with saveOttepgChannelId on its own key, so it is kept apart from the value under
	 * channel_id.
	 */
	public static String getOttepgChannelReference() {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][getOttepgChannelReference][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return null;
		}
		return preferences.getString("ottepg_channel_id", null);
	}

	public static void saveOttepgChannelId(String channelId) {
		if (preferences == null) {
			LogUtils.e("PLAYER--", "[Tools][saveOttepgChannelId" + channelId
					+ "][log>>>Exception happend,This player has not been initlized!Should invoke "
					+ "initPlayer(Context ctx) method first");
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		LogUtils.d(TAG, "[saveOttepgChannelId]" + channelId);
		editor.putString("ottepg_channel_id", channelId);
		editor.commit();
	}

	// 码率选择：优先用户偏好，否则向下找最接近的码率，再否则取列表中第一个，列表为空返回流畅
	public static IPlayer.Definition rectifyFt(IPlayer.Definition userPreference, TreeMap<IPlayer.Definition, PlayURL> ftlist) {
		// Selection order: an empty or null map gives SMOOTH; otherwise an exact match for
		// userPreference, then the nearest lower ordinal present, then the first entry. Example:
		// preference ordinal 3 with keys of ordinals 1 and 4: 3 is absent, the loop tries 2 (miss)
		// then 1 (hit) and returns ordinal 1. With keys only above the preference, such as 4 and
		// 5, the loop finds nothing and the first entry decides.
		if (ftlist == null || ftlist.size() == 0) {
			LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>rectifyFt () list==null||list.size()==0]");
			return IPlayer.Definition.SMOOTH;
		}
		LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>ft list size=" + ftlist.size() + ",ft list:" + ftlist.toString() + ",userPreference:" + userPreference);
		// Taken before the checks so the fallback can reach the first key; TreeMap keys come out
		// in ascending key order.
		Object[] keys = ftlist.keySet().toArray();
		// 优先使用原来的码率,保持码率列表记忆能力
		if (ftlist.containsKey(userPreference)) {
			LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>the ft list contains the current ft,use preference ft:" + userPreference);
			return userPreference;
		}

		IPlayer.Definition result = null;
		int index = -1;
		// Walks downward only, from just below the preference to ordinal 0, so a higher definition
		// is never chosen here even when it is the closest.
		for (int i = (userPreference.ordinal() - 1); i >= 0; i--) {
			if (ftlist.containsKey(IPlayer.Definition.getDefiniationViaValue(i))) {
				LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>search the nearest one to match ft:" + IPlayer.Definition.getDefiniationViaValue(i));
				result = IPlayer.Definition.getDefiniationViaValue(i);
				index = i;
				break;
			}
			LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>search the nearest one to do not match ft:" + IPlayer.Definition.getDefiniationViaValue(i));
		}
		// index stays -1 only when no lower ordinal matched.
		if (index == -1) {
			if (keys != null && keys.length > 0) {
				LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>rectifyFt () list.get(0)!=null");
				// The result comes from the ft field of the PlayURL stored at the first key, not
				// from the key itself, so the returned definition is whatever that ft maps to.
				return IPlayer.Definition.getDefiniationViaValue(ftlist.get(keys[0]).ft);
			}
			else {
				LogUtils.i("PLAYER--", "[Tools][rectifyFt][log>>rectifyFt () list.get(0)==null, return 0");
				return IPlayer.Definition.SMOOTH;
			}

		} else
			return result;
	}	
	/**
	 * Parses ftString as a decimal int, throwing NumberFormatException on non-numeric or null
	 * text. It adds a fixed value for each tested bit that is set, in ascending bit order.
	 * Example: "5" has bits 1 and 4 set, giving [0, 2]; bits not tested here are ignored.
	 */
	public static List<Integer> getFtIntegerList(String ftString) {
		List<Integer> ftlist=new ArrayList<Integer>();
		Integer definitionInt=Integer.parseInt(ftString);
		if((definitionInt&1)>0){
			ftlist.add(Integer.valueOf(0));
		}
		if((definitionInt&2)>0){
			ftlist.add(Integer.valueOf(1));
		}
		if((definitionInt&4)>0){
			ftlist.add(Integer.valueOf(2));
		}
		if((definitionInt&8)>0){
			ftlist.add(Integer.valueOf(3));
		}
		
		if((definitionInt&16)>0){
			ftlist.add(Integer.valueOf(4));
		}
		if((definitionInt&8192)>0){
			ftlist.add(Integer.valueOf(14));
		}
		if((definitionInt&2097152)>0){
			ftlist.add(Integer.valueOf(22));
		}
		return ftlist;
	}
	
	/**
	 * Edits the given list in place and returns it. When 0 is present, 5 and 6 are removed; the
	 * second block only finds 5 when 0 was absent, and then drops 6. Example: [0,5,6] becomes [0]
	 * and [5,6] becomes [5]. remove(Integer) drops one occurrence, so duplicates can remain.
	 */
	public static List<Integer> rejectFtList(List<Integer> ftlist) {
		if(ftlist==null) return ftlist;
		if(ftlist.contains(Integer.valueOf(0))){
				if(ftlist.contains(Integer.valueOf(5))) 
					ftlist.remove(Integer.valueOf(5));
				if(ftlist.contains(Integer.valueOf(6)))
					ftlist.remove(Integer.valueOf(6));
		}
		if(ftlist.contains(Integer.valueOf(5))){
			if(ftlist.contains(Integer.valueOf(0))) 
				ftlist.remove(Integer.valueOf(0));
			if(ftlist.contains(Integer.valueOf(6)))
				ftlist.remove(Integer.valueOf(6));
		}
		return ftlist;
	}
	/**
	 * If any of 0, 5 or 6 is present, one 5 and one 6 are removed and 0 is appended when missing,
	 * so the three merge into a single 0. Example: [5,2] becomes [2,0]. The list is changed in
	 * place and returned.
	 */
	public static List<Integer> dressFtlist(List<Integer> ftlist) {
		if(ftlist==null) return ftlist;
		if(ftlist.contains(Integer.valueOf(5)) || 
				ftlist.contains(Integer.valueOf(6)) || 
				ftlist.contains(Integer.valueOf(0))){
			if(ftlist.contains(Integer.valueOf(5))) 
				ftlist.remove(Integer.valueOf(5));
			if(ftlist.contains(Integer.valueOf(6))) 
				ftlist.remove(Integer.valueOf(6));
			if(!ftlist.contains(Integer.valueOf(0))) 
				ftlist.add(Integer.valueOf(0));
		}
		
		return ftlist;
	}	
		
	/**
	 * Keeps only entries whose key ordinal is below config, filling a temporary map and then
	 * clearing and refilling fts. The caller's map is therefore changed and the same instance
	 * returned. Example: config 3 keeps ordinals 0, 1 and 2. A null or empty input gives null, not
	 * an empty map.
	 */
	public static TreeMap<IPlayer.Definition, PlayURL> dressFtlist(TreeMap<IPlayer.Definition, PlayURL> fts,int config) {
		if (fts == null || fts.size() == 0) {
			LogUtils.i("PLAYER--", "[Tools][dressFtlist][log>>rectifyFt () fts==null||fts.size()==0]");
			return null;
		}
		TreeMap<IPlayer.Definition, PlayURL> fitfts=new TreeMap<IPlayer.Definition, PlayURL>();
		Iterator<IPlayer.Definition> units = fts.keySet().iterator();
    	while(units.hasNext()) {
			IPlayer.Definition key = units.next();
			if(key.ordinal()<config && key.ordinal()>=0)//key.ordinal要 <max && >=0
				fitfts.put(key, fts.get(key));
		}
    	fts.clear();
    	fts.putAll(fitfts);
		return fts;
	}

	/**
	 * Copies list into a new ArrayList so the caller's list is not handed to SortUtils.sort, and
	 * returns that call's result; list must be non-null.
	 */
	public static List<Integer>qulityToIntegerList(List<Integer> list){
		List<Integer> ifts=new ArrayList<Integer>();
		for(int i=0;i<list.size();i++){
			ifts.add(list.get(i));
		}
		return SortUtils.sort(ifts);
	}
}
