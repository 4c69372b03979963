/*
 * Abstract base for a media player whose play target and live seek position have type T. It
 * declares the playback, seek, definition, engine and task operations that subclasses implement.
 * It also holds state they share, such as the current MediaPlayInfo, the AgentPassageway, the
 * status value and the mode flags. Many of these fields are volatile, so a write on one thread is
 * seen on others, but a read followed by a write is still not atomic. It also gives thread-tagged
 * logging helpers and a looper check for code that must run on a given thread.
 */
package com.ixraren.protocols.iplayer;

import android.os.Looper;

import com.ixraren.protocols.databean.BaseStatusListener;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.databean.PlayURL;
import com.ixraren.protocols.datasource.AgentPassageway;
import com.ixraren.protocols.utils.LogUtils;

import java.util.TreeMap;

public abstract class IPlayer<T> {
	
	public static final String TAG="MP--";

	public static final int P2P_BUFFER_STATUS = 201;
	
	public final int SURFACE_WAIT_MILLIS = 3000;
	

	public long firstPlayMachineTs;
	
	public static enum Definition {
		/**
		 * Declaration order sets each constant's ordinal, which getDefiniationViaValue decodes and
		 * which sorts the TreeMap from getFtList, so adding or reordering constants changes both.
		 */
		SMOOTH, HD, SD, BD,ORIGINAL,FOURKILO,DOLBY;
		
		/**
		 * Maps an ordinal back to its constant, e.g. 2 gives SD and 6 gives DOLBY; any value
		 * outside 0 to 6 falls back to SMOOTH.
		 */
		public static Definition getDefiniationViaValue(int ordinal){
			Definition[] definitions=Definition.values();
			for(Definition definition:definitions){
				if(definition.ordinal()==ordinal)
					return definition;
			}
			return Definition.SMOOTH;
		}
		
		/**
		 * Translates an ft code: 1 gives HD, 2 SD, 3 BD, 4 ORIGINAL, 14 FOURKILO and 22 DOLBY, and
		 * any other value, including 0, gives SMOOTH. These codes are not ordinals: ft 5 gives
		 * SMOOTH while ordinal 5 gives FOURKILO.
		 */
		public static Definition getDefinitionViaFt(int ft) {
			Definition ftType;
			switch (ft) {
			case 1:
				ftType = HD;
				break;

			case 2:
				ftType = SD;
				break;

			case 22:
				ftType = DOLBY;
				break;
				
			case 3:
				ftType = BD;
				break;
				
			case 4:
				ftType=ORIGINAL;
				break;
				
			case 14:
				ftType=FOURKILO;
				break;

			default:
				ftType = SMOOTH;
				break;
				
			}
			return ftType;
		}
	}

	public static enum StopType {
		NEW_PROGRAM, ON_STOP,ON_SURFACE_WINDOW_DESTROY, CHANGE_FT, CHANGE_ENGINE, LIVE_SHIFT,CDN_REFRESH, STOP_V23
	}

	public volatile MediaPlayInfo currentInfo;
	
	/**
	 * 正在cdn刷新模式
	 * */
	public boolean isInCDNRefreshMode;


	public boolean isLiveShifting;
	
	public int lastPauseMts;

	public volatile AgentPassageway passageway;

	/** 改变清晰度状态 */
	public boolean changeFtMode;
	/** 改变引擎状态 */
	public boolean changeEngMode;
	
	public abstract void bindSurfaceView(IResizeModeView holder);

	// interfaces
	public abstract void liveSeek(T pos);

	public abstract void seekTo(int pos,int action);

	public abstract void play(T url, AgentPassageway passageway);

	public abstract void pause();

	public abstract void reset();

	public abstract void resume();

	public abstract void setVolume(float volume);

	public abstract void setVideoScaleMode(int mode);

	public abstract TreeMap<Definition, PlayURL> getFtList();

	public abstract void changeFt(Definition ft);

	public abstract void stop(StopType type);

	public abstract void remove(StopType type);

	public abstract void setListener(BaseStatusListener listener);

	public abstract int getCurrentStatus();

	public abstract void onEventCallback(int code, MediaPlayInfo ext);

	public abstract void sendSignal(int signal);
	
	public abstract void setEngine(int mode);
	
	public abstract String[] getEngineNames();
	
	public abstract int getDuration();
	
	public abstract int getPosition();

	public abstract void destroy();
	
	public abstract int getSpeed();
	
	public abstract boolean setPlaybackParameters(float speed, float pitch);
	
	public abstract void addMediaTask(MediaPlayInfo media);

	public abstract void removeMediaTask(MediaPlayInfo info);	
	
	public abstract void release();

	/**
	 * Prefixes each message with the subclass name, this instance's hashCode, the tag and the
	 * calling thread id, so lines from several player instances and threads can be told apart.
	 * logger_e and logger_v build the same text at other log levels.
	 */
	public void logger(String tag, String message) {
		LogUtils.d(TAG,
				"[" + this.getClass().getSimpleName() + ":" + hashCode()
						+ "][" + tag + "][ThreadId:"
						+ Thread.currentThread().getId() + "][msg:" + message
						+ "]");
	}

	public void logger_e(String tag, String message) {
		LogUtils.e(TAG,
				"[" + this.getClass().getSimpleName() + ":" + hashCode()
						+ "][" + tag + "][ThreadId:"
						+ Thread.currentThread().getId() + "][msg:" + message
						+ "]");
	}

	public void logger_v(String tag, String message) {
		LogUtils.v(TAG,
				"[" + this.getClass().getSimpleName() + ":" + hashCode()
						+ "][" + tag + "][ThreadId:"
						+ Thread.currentThread().getId() + "][msg:" + message
						+ "]");
	}

	public volatile boolean isNoPerceptionSwitch;
	
	public volatile OnStatusComplishedListener onStatusComplishedListener;

	public volatile int mStatus = 1;
	
	public volatile boolean canSwitchStream;
	public float playbackSpeed = 1;
	
	/**
	 * True when called on the thread running targetLoop. Looper.myLooper() is null on a thread
	 * without a looper, so there a null targetLoop also matches.
	 */
	public boolean verifyThread(Looper targetLoop) {
		return Looper.myLooper() == targetLoop;
	}

	
	public interface OnStatusComplishedListener {
		public void onStatusComplished(int lastStatus);
	}
}
