/*
 * Keeps program reservations grouped by channel id in memory, seeded from the database, and marks
 * the matching ProgramContent entries, Program objects and Channels as reserved. loadAppointments
 * runs on its own thread: it removes expired rows, loads the map, flags channels, then flags
 * programs already in ProgramCache. add and remove replace a channel's list with a new copy
 * instead of editing it in place. Reserved programs are matched by hashCode, and flags are only
 * ever set, never cleared.
 */
package com.ralredor.tvcore.program;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.db.DbManager;
import com.ralredor.tvcore.epg.IDataSource;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预约管理
 * 
 */
public class AppointmentManager {

	/**
	 * volatile so double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile AppointmentManager instance;

	private final Context context;
	private Map<String, List<ProgramContent>> appointments;

	private AppointmentManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; later arguments are ignored.
	 */
	public static AppointmentManager getInstance(Context context) {
		if (instance == null)
			synchronized (AppointmentManager.class) {
				if (instance == null)
					instance = new AppointmentManager(context);
			}
		return instance;
	}

	/**
	 * 先从数据库加载预约信息，并标记频道和节目的预约状态
	 */
	public void loadAppointments() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holds the same monitor as the synchronized methods, so they wait for the load.
				// The loaded map replaces whatever add had stored before it.
				synchronized (AppointmentManager.this) {
					DbManager.getInstance(context).deleteExpiredAppointPrograms();
					appointments = DbManager.getInstance(context)
							.getAppointProgramMap();
					markChannelsAppointed();
					applyAppointmentsToPrograms();
				}
			}
		}).start();
	}

	private IDataSource.DataObserver dataObserver = new IDataSource.DataObserver() {

		@Override
		public void onChange(int dataType) {
			if (dataType == 2) {
				markChannelsAppointed();
			}
		}
	};

	public IDataSource.DataObserver getDataObserver() {
		return dataObserver;
	}

	//按频道记录预约的节目
	public synchronized void addAppointment(ProgramContent program) {
		if (program == null)
			return;
		if (appointments == null) {
			appointments = new HashMap<String, List<ProgramContent>>();
		}
		List<ProgramContent> progcontents = appointments
				.get(program.getChannelId());

		if (progcontents == null) {
			List<ProgramContent> pcontents = new ArrayList<ProgramContent>();
			pcontents.add(program);
			appointments.put(program.getChannelId(), pcontents);
		} else {
			// Copy-on-write: a caller still holding the old list does not see the new entry.
			List<ProgramContent> newContents = new ArrayList<ProgramContent>();
			newContents.addAll(progcontents);
			newContents.add(program);
			appointments.put(program.getChannelId(), newContents);
		}
	}
	//从集合中移除哈希码相同的预约节目
	public synchronized void removeAppointment(ProgramContent program) {
		if (program == null || appointments == null)
			return;

		List<ProgramContent> progcontents = appointments.get(program
				.getChannelId());

		if (progcontents != null) {
			List<ProgramContent> newContents = new ArrayList<ProgramContent>();
			newContents.addAll(progcontents);
			Iterator<ProgramContent> iterator = newContents.iterator();
			while (iterator.hasNext()) {
				ProgramContent pc = iterator.next();
				// Removes every entry with the same hash, duplicates included. The channel key
				// stays in the map even when its list becomes empty.
				if (pc != null && pc.hashCode() == program.hashCode()) {
					iterator.remove();
				}
			}
			appointments.put(program.getChannelId(), newContents);
		}
	}
	//标记节目单中已预约的节目，并标记所属频道
	public synchronized void markAppointments(String channelId, Program program) {
		if (appointments == null || appointments.isEmpty()
				|| TextUtils.isEmpty(channelId) || program == null
				|| program.getContent() == null
				|| program.getContent().isEmpty())
			return;

		List<ProgramContent> programContents = appointments.get(channelId);
		boolean contains = false;

		if (programContents != null && !programContents.isEmpty()) {
			// Each reservation is looked up in the program by hashCode. One hit is enough to flag
			// the Program and its Channel.
			for (ProgramContent appointment : programContents) {
				//找到，修改状态
				ProgramContent pc = program.getProgramContentByHashCode(appointment
						.hashCode());
				if (pc != null) {
					pc.setAppointment(true);
					contains = true;
				}
			}
			if (contains) {
				program.setAppoint(true);
				Channel channel = ChannelManager.getInstance().getChannelById(
						channelId);
				if (channel != null)
					channel.setAppointment(true);
			}
		}
	}
	//应用在Program对象上
	private synchronized void applyAppointmentsToPrograms() {
		// Only programs already cached are marked here. Programs loaded later are marked by
		// ProgramCache when they arrive.
		if (appointments == null || appointments.size() <= 0)
			return;
		Iterator<String> iterator = appointments.keySet().iterator();
		String channelId = null;
		while (iterator.hasNext()) {
			channelId = iterator.next();
			if (TextUtils.isEmpty(channelId))
				continue;
			List<Program> programs = ProgramCache.getInstance()
					.getProgramsForChannel(channelId);
			if (programs == null || programs.size() <= 0)
				continue;
			for (Program program : programs) {
				if (program == null)
					continue;

				markAppointments(channelId, program);
			}
		}
	}
	//标记有预约的频道
	public synchronized void markChannelsAppointed() {
		// Flags every channel that has a key, including one whose list was emptied by
		// removeAppointment.
		if (appointments == null || appointments.size() <= 0)
			return;
		Iterator<String> iterator = appointments.keySet().iterator();
		String channelId = null;
		while (iterator.hasNext()) {
			channelId = iterator.next();
			if (TextUtils.isEmpty(channelId))
				continue;
			Channel channel = ChannelManager.getInstance().getChannelById(channelId);
			if (channel != null)
				channel.setAppointment(true);
		}
	}
}
