/*
 * Serializable bean for one playable channel entry. It holds identifiers and names, the vt type
 * code, the pay and trial ints, references to nested LiveObj, Point, File, Stream and InnerLogoObj
 * objects, and collection and section fields. All fields are public, so callers may write them
 * directly or through the setters, and no setter validates its input. getPayType and setRid reach
 * the fields pt and id under different names.
 */
package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

public class ChannelObj implements Serializable {
	public static final long serialVersionUID = 1L;
    /**
     * String codes matched against vt, "3" for vod and "4" for live as the comment on vt says; vt
     * is a String, so compare with equals rather than ==.
     */
    public static final String VT_PPVOD = "3" ;
    public static final String VT_PPLIVE2 = "4" ;

	public long ts ;
	public int fdn ;
	public int pt ;

	public LiveObj liveObj ;
	public String id ;
	public String nm ;
	public String vt ;		//4--live 3--vod
	public int dur ;
	public int canTrail ;
	public Point point ;
	/**
	 * Resolves to the File class in this package, not java.io.File, because only
	 * java.io.Serializable is imported.
	 */
	public File file ;
	public Stream stream ;
	
	public String pno;
	public String clid;	//频道id
	public int fd ;
	public String collectionId;
	public String collectionTitle;
	public String sectionId;
	public String sectionTitle;
	public long sectionStart;
	public long sectionEnd;
	public InnerLogoObj innerLogoObj;
	
	public int getCanTrail() {
		return canTrail;
	}
	public String getClid() {
		return clid;
	}
	public String getCollectionId() {
		return collectionId;
	}
	public String getCollectionTitle() {
		return collectionTitle;
	}
	public int getDur() {
		return dur;
	}
	public int getFd() {
		return fd;
	}
	public int getFdn() {
		return fdn;
	}
	public File getFile() {
		return file;
	}
	public String getId() {
		return id;
	}
	public InnerLogoObj getInnerLogoObj() {
		return innerLogoObj;
	}
	public LiveObj getLiveObj() {
		return liveObj;
	}
	public String getNm() {
		return nm;
	}
	/**
	 * Exposes pt under the name payType and there is no getPt, so bean-style tools see a payType
	 * property.
	 */
	public int getPayType() {
		return pt;
	}
	public String getPno() {
		return pno;
	}
	
	public Point getPoint() {
		return point;
	}
	public long getSectionEnd() {
		return sectionEnd;
	}

	public String getSectionId() {
		return sectionId;
	}

	public long getSectionStart() {
		return sectionStart;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public Stream getStream() {
		return stream;
	}

	public long getTs() {
		return ts;
	}
	public String getVt() {
		return vt;
	}
	public void setCanTrail(int canTrail) {
		this.canTrail = canTrail;
	}

	public void setClid(String clid) {
		this.clid = clid;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public void setCollectionTitle(String collectionTitle) {
		this.collectionTitle = collectionTitle;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

	public void setFdn(int fdn) {
		this.fdn = fdn;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInnerLogoObj(InnerLogoObj innerLogoObj) {
		this.innerLogoObj = innerLogoObj;
	}

	public void setLiveObj(LiveObj liveObj) {
		this.liveObj = liveObj;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public void setPayType(int pt) {
		this.pt = pt;
	}

	public void setPno(String pno) {
		this.pno = pno;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	/**
	 * Writes the same id field as setId, so whichever of the two runs last decides id; no separate
	 * rid field exists.
	 */
	public void setRid(String rid) {
        this.id = rid;
    }

	public void setSectionEnd(long sectionEnd) {
		this.sectionEnd = sectionEnd;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setSectionStart(long sectionStart) {
		this.sectionStart = sectionStart;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public void setStream(Stream stream) {
		this.stream = stream;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}
	
	@Override
	public String toString() {
		// Prints only id, nm, vt, dur, point, file, stream, fdn and pt, and leaves out the live,
		// logo, collection and section fields. Nested objects print through their own toString,
		// and null fields print as "null".
		StringBuilder builder = new StringBuilder()
				.append("ChannelObj [id=").append(id)
				.append(", nm=").append(nm)
				.append(", vt=").append(vt)
				.append(", dur=").append(dur)
				.append(", point=").append(point)
				.append(", file=").append(file)
				.append(", stream=").append(stream)
				.append(",fdn=").append(fdn)
				.append(",pt=").append(pt)
				.append("]");
		return builder.toString();
	}

}
