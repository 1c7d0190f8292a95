/*
 * Mutable holder for a user's name and id plus five settings: an int SZ starting at 7 and four
 * boxed Boolean flags, with SINA and TX on and WD and QP off. Cache.user holds one shared
 * instance, so changes made through that field are seen by every reader of it.
 */
package hbyc.china.medical.domain;

public class User {
	private String name;
	private String id;
	private int SZ = 7;
	private Boolean SINA = true ;
	private Boolean TX = true; 
	private Boolean WD = false;
	private Boolean QP = false;
	
	public User() {
		super();
	}

	public Boolean getSINA() {
		return SINA;
	}

	public void setSINA(Boolean sINA) {
		SINA = sINA;
	}

	public Boolean getTX() {
		return TX;
	}

	public void setTX(Boolean tX) {
		TX = tX;
	}

	public Boolean getWD() {
		return WD;
	}

	public void setWD(Boolean wD) {
		WD = wD;
	}

	public Boolean getQP() {
		return QP;
	}

	public void setQP(Boolean qP) {
		QP = qP;
	}


	public int getSZ() {
		return SZ;
	}
	public void setSZ(int sZ) {
		SZ = sZ;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
