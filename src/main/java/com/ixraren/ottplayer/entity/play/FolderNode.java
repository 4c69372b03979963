/*
 * Serializable node of a file and folder tree: each node holds a name, path, size, raw status code
 * and other metadata, and childs holds nested nodes. Two static comparators order nodes, one by
 * updateTime with the newest first and one putting directories ahead of files. equals and hashCode
 * treat nodes with the same name and path as equal, which governs contains, remove and hash-based
 * collections. getStatus turns the raw status int into the Status enum.
 */
package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FolderNode implements Serializable {
	public static final long serialVersionUID = 7393246098267062440L;
	// 根据文件夹更新时间进行排序 降序
	public static Comparator<FolderNode> timeComparator = new Comparator<FolderNode>() {

		@Override
		public int compare(FolderNode o1, FolderNode o2) {
			int ret = 0;
			// A new formatter is built for each comparison, so no SimpleDateFormat instance, which
			// holds mutable parse state, is shared between calls or threads.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			Date date1 = parseTime(df, o1.getUpdateTime());
			Date date2 = parseTime(df, o2.getUpdateTime());
			// 时间降序, unparseable times sort last
			if (date1 == null || date2 == null) {
				// Null means the time was missing or failed to parse. If date1 is null and date2
				// parsed, the result is 1 and o1 goes after o2; if both are null the result is 0.
				// updateTime defaults to an empty string, so nodes never given a time sort last.
				ret = date1 == null ? (date2 == null ? 0 : 1) : -1;
			} else if (date1.before(date2)) {
				// An earlier o1 returns 1, which puts newer nodes first.
				ret = 1;
			} else if (date2.before(date1)) {
				ret = -1;
			}
			return ret;
		}

		// Any parse failure, including a null time string, yields null instead of an exception, so
		// a bad time string cannot abort a sort.
		private Date parseTime(SimpleDateFormat df, String time) {
			try {
				return df.parse(time);
			} catch (Exception e) {
				return null;
			}
		}

	};
	// 文件夹排在具体文件前面
	public static Comparator<FolderNode> dirComparator = new Comparator<FolderNode>() {

		// Returns 0 when both nodes are directories or both are files, so a stable sort such as
		// Collections.sort keeps their existing order within each group.
		@Override
		public int compare(FolderNode o1, FolderNode o2) {
			int ret = 0;
			if (o1.isDir() && !o2.isDir()) {
				ret = -1;
			} else if (!o1.isDir() && o2.isDir()) {
				ret = 1;
			}
			return ret;
		}
	};
	/**
	 * createTime, name, localSize and size start with non-empty defaults, so a node that was never
	 * filled in still reports those values rather than zero or empty.
	 */
	public String createTime = "2015-02-03";
	public int fileType = 0;
	public String guid = "";
	public boolean hasUploaded = false;
	public long id = 0L;
	public boolean isDir = false;
	public boolean isStar = false;
	public String localImagePath = "";
	public String localPath = "";
	public long localSize = 160000L;
	public int local_file_num = 0;
	public String name = "PPBOX_CLOUD";
	public String path = "";
	public long pid = 0L;
	public String playStr = "";

	public String play_file_num = "";
	public long size = 614661821L;

	/*
	 * 文件夹里面的总文件数
	 */
	public int total_file_num = 0;
	public String updateTime = "";
	/**
	 * Starts as an empty list, and getChilds returns this same list, so a caller that adds to the
	 * returned list changes this node directly.
	 */
	public ArrayList<FolderNode> childs = new ArrayList<FolderNode>();

	public long channelID = 0L;
	public String default_img = "";
	public String feature_pplive = "";
	public long fileId = 0L;
	public int finish = 0;
	public String imgs = "";
	public String machine_type = "";
	public String md5 = "";
	public int status = 0; // 100-199 changing, 200-299 ok, 300+ deleted, others: uploading

	/**
	 * Each constant carries a user-facing message returned by getValue; the message for OK is just
	 * "ok".
	 */
	public enum Status {
		UPLOADING("文件尚未上传完成"), CHANGING("文件尚未转码完成"), OK("ok"), DELETED("文件已被删除");

		public String value = "";

		Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	// 重写 FolderNode.equals()
	@Override
	public boolean equals(Object o) {
		if (o instanceof FolderNode) {
			FolderNode other = (FolderNode) o;
			// Compares only name and path, so id and every other field play no part. this.name and
			// this.path must be non-null, as they are by default, because their equals is called
			// directly.
			return this.name.equals(other.name) && this.path.equals(other.path);
		}
		// Reached only when o is not a FolderNode, so Object.equals returns false, since o cannot
		// be this object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal nodes get equal hashes, and a
		// null field counts as 0. For example, name "a" (hash 97) with an empty path (hash 0)
		// gives 97*31+0 = 3007.
		return (name == null ? 0 : name.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
	}

	public long getChannelID() {
		return channelID;
	}

	public ArrayList<FolderNode> getChilds() {
		return childs;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDefault_img() {
		return default_img;
	}

	public String getFeature_pplive() {
		return feature_pplive;
	}

	public long getFileId() {
		return fileId;
	}

	public int getFileType() {
		return fileType;
	}

	public int getFinish() {
		return finish;
	}

	public String getGuid() {
		return guid;
	}

	public long getId() {
		return id;
	}

	public String getImgs() {
		return imgs;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getLocalSize() {
		return localSize;
	}

	public int getLocal_file_num() {
		return local_file_num;
	}

	public String getMachine_type() {
		return machine_type;
	}

	public String getMd5() {
		return FolderNode.this.md5;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getPid() {
		return pid;
	}

	public String getPlayStr() {
		return playStr;
	}

	public String getPlay_file_num() {
		return play_file_num;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Classifies status by range: 150 gives CHANGING, 250 gives OK, and 300 or more gives DELETED.
	 * Anything under 100, including negatives and the default 0, gives UPLOADING.
	 */
	public Status getStatus() {
		if (status >= 100 && status < 200) {
			return Status.CHANGING;
		} else if (status >= 200 && status < 300) {
			return Status.OK;
		} else if (status >= 300) {
			return Status.DELETED;
		} else {
			return Status.UPLOADING;
		}
	}

	public int getStatusValue() {
		return status;
	}

	public int getTotal_file_num() {
		return total_file_num;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public boolean isDir() {
		return isDir;
	}

	public boolean isHasUploaded() {
		return hasUploaded;
	}

	public boolean isStar() {
		return isStar;
	}

	public void setChannelID(long channelID) {
		this.channelID = channelID;
	}

	/**
	 * Replaces the list reference, so passing null makes getChilds return null.
	 */
	public void setChilds(ArrayList<FolderNode> childs) {
		this.childs = childs;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public void setFeature_pplive(String feature_pplive) {
		this.feature_pplive = feature_pplive;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;

	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setHasUploaded(boolean hasUploaded) {
		this.hasUploaded = hasUploaded;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setLocalSize(long localSize) {
		this.localSize = localSize;
	}

	public void setLocal_file_num(int local_file_num) {
		this.local_file_num = local_file_num;
	}

	public void setMachine_type(String machine_type) {
		this.machine_type = machine_type;
	}

	public void setMd5(String md5) {
		FolderNode.this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setPlayStr(String playStr) {
		this.playStr = playStr;
	}

	public void setPlay_file_num(String play_file_num) {
		this.play_file_num = play_file_num;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setStar(boolean isStar) {
		this.isStar = isStar;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotal_file_num(int total_file_num) {
		this.total_file_num = total_file_num;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Leaves out guid, md5, status, updateTime and childs, among others; because childs is
		// skipped, printing a node never walks the tree below it.
		StringBuilder builder = new StringBuilder()
				.append("FolderNode [createTime=").append(createTime)
				.append(", fileType=").append(fileType).append(", id=")
				.append(id).append(", isDir=").append(isDir)
				.append(", isStar=").append(isStar)
				.append(", localImagePath=").append(localImagePath)
				.append(", name=").append(name).append(", path=").append(path)
				.append(", pid=").append(pid).append(", playStr=")
				.append(playStr).append(", play_file_num=")
				.append(play_file_num).append(", size=").append(size)
				.append("]");
		return builder.toString();
	}

}
