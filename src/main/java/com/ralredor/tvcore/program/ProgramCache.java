/*
 * Caches one-day program guides keyed as channel id, "-", then a yyyyMMdd date, and fetches misses
 * through ProgramRequestManager. Results always reach callbacks through a main-looper Handler.
 * Requests for the same key share one ProgramLoader, which collects callbacks until the response
 * arrives and is removed after they run. On success each content entry is tagged with its channel
 * id, stored, and marked for reservations by AppointmentManager before the callbacks are posted. A
 * failure or unparsable body delivers null.
 */
package com.ralredor.tvcore.program;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralredor.epg.request.ProgramRequest;
import com.ralredor.epg.request.ProgramRequestManager;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.util.ServerTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 节目缓存管理
 * 
 */
public class ProgramCache {

	private static ProgramCache instance = new ProgramCache();

	/**
	 * Created on the first successful load, so lookups must handle null.
	 */
	private Map<String, Program> programs;

	private Map<String, ProgramLoader> loaders;

	private  Handler handler = new Handler(Looper.getMainLooper());

	public static ProgramCache getInstance() {
		return instance;
	}

	//在单例的对象中，维护一个集合
	public Program getProgram(String channelId, String date) {
		return programs == null ? null : programs.get(buildKey(channelId, date)) ;
	}

	public Program getCurrentProgram(String channelId) {
		// SimpleDateFormat uses the device's default time zone, so "today" follows local time on
		// the server timestamp.
		String date = formatDate(ServerTime.getServerTime());
		return getProgram(channelId, date);
	}

	private void loadProgram(final Context context, final String channelId,
			final String date, ProgramCallback callback) {
		// An empty id or date returns without ever calling the callback.
		if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)) {
			return;
		}
		//先获取，集合有就返回数据；
		Program program = getProgram(channelId, date);
		if (program != null) {
			// Even a cache hit is posted to the main thread, so the callback never runs inside
			// this call.
			notifyCallback(program, callback);
		} else {
			if (loaders == null) {
				loaders = new HashMap<String, ProgramCache.ProgramLoader>();
			}
			String key = buildKey(channelId, date);
			//如果已有相同的加载，只把自己回调加到这个加载中；
			if (loaders.containsKey(key)) {
				ProgramLoader progLoader = loaders.get(key);
				// A key mapped to a null loader falls through and gets a new one.
				if (progLoader != null) {
					progLoader.addCallback(callback);
					return;
				}
			}
			//不行再自己发请求！
			ProgramLoader progLoader = new ProgramLoader();
			loaders.put(key, progLoader);
			progLoader.load(context, channelId, date, callback);
		}
	}

	private void notifyCallback(final Program program,
			final ProgramCallback callback) {
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onProgramLoaded(program);
				}
			});
		}
	}

	private void notifyCallbacks(final String key, final Program program,
			final List<ProgramCallback> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (list != null && list.size() > 0) {
					for (ProgramCallback progCallback : list) {
						progCallback.onProgramLoaded(program);
					}
				}
				// The loader is removed only after its callbacks have run on the main thread.
				removeLoader(key);
			}
		});
	}

	public synchronized void removeLoader(String key) {
		loaders.remove(key);
	}

	/**
	 * 请求加载指定日期的节目单
	 */
	public void requestProgram(Context context, String channelId, String date,
			ProgramCallback callback) {
		loadProgram(context, channelId, date, callback);
	}

	public void requestCurrentProgram(Context context, String channelId,
			ProgramCallback callback) {
		String date = formatDate(ServerTime.getServerTime());
		loadProgram(context, channelId, date, callback);
	}

	private String buildKey(String channelId, String date) {
		return channelId + "-" + date;
	}

	/**
	 * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
	 */
	public static String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date(date));
	}

	/**
	 * 判断频道当前是否有预约
	 */
	public boolean hasAppointment(Channel channel) {
		// Looks only at today's cached guide; an uncached guide gives false.
		if (channel == null)
			return false;
		Program program = getCurrentProgram(channel.getId());
		if (program == null)
			return false;
		List<ProgramContent> programs = program.getContent();
		if (programs != null) {
			for (ProgramContent content : programs) {
				if (content.isAppointment())
					return true;
			}
		}
		return false;
	}

	public List<Program> getProgramsForChannel(String channelId) {
		if (TextUtils.isEmpty(channelId) || programs == null
				|| programs.size() < 0)
			return null;
		Set<String> keys = programs.keySet();
		List<Program> list = null;
		String key = null;
		String channel = null;
		String[] strs;
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			if (TextUtils.isEmpty(key)
					&& programs.get(key) != null) {
				continue;
			}
			// The key is split on "-", and its first part is compared with channelId. Returns
			// null, not an empty list, when nothing matches.
			strs = key.split("-");
			if (strs != null && strs.length > 1) {
				channel = strs[0];
				if (channelId.equals(channel)) {
					if (list == null)
						list = new ArrayList<Program>();
					list.add(programs.get(key));
				}
			}
		}
		return list;
	}

	public interface ProgramCallback {

		void onProgramLoaded(Program program);

	}

	/**
	 * 加载请求
	 * 
	 */
	class ProgramLoader {
		private ProgramRequest request;

		private List<ProgramCallback> callbacks;

		public void load(final Context context, final String channelId,
				final String date, ProgramCallback callback) {
			// The first caller's callback is added before the request starts, so it is in the list
			// that gets notified.
			addCallback(callback);
			request = new ProgramRequest() {

				@Override
				public void onSuccess(String result) {
					Program program = null;
					if (!TextUtils.isEmpty(result)) {
						try {
							program = JsonUtil.fromJson(result, Program.class);
						} catch (Exception e) {
							program = null;
						}
						if (program != null) {
							if (program != null
									&& program.getContent() != null
									&& program.getContent().size() > 0) {
								for (ProgramContent prog : program.getContent()) {
									// Each entry carries its channel id, which AppointmentManager
									// uses as the key for reservations.
									prog.setChannelId(channelId);
								}
							}
							if (programs == null) {
								programs = new HashMap<String, Program>();
							}
							programs.put(buildKey(channelId, date), program);

							// Marking runs before notifyCallbacks posts, so callbacks see the
							// reservation flags.
							AppointmentManager.getInstance(context)
									.markAppointments(channelId, program);
						}
					}
					// Callbacks are notified even when the body was empty or unparsable, with
					// program null.
					notifyCallbacks(buildKey(channelId, date), program,
							callbacks);
				}

				@Override
				public void onFailure() {
					notifyCallbacks(buildKey(channelId, date), null, callbacks);
				}
			};
			ProgramRequestManager.getInstance().request(channelId, date,
					request);
		}

		/**
		 * Null callbacks are not stored; the list is created on first use.
		 */
		public void addCallback(ProgramCallback callback) {
			if (callbacks == null)
				callbacks = new ArrayList<ProgramCache.ProgramCallback>();
			if (callback != null)
				callbacks.add(callback);
		}
	}
}
