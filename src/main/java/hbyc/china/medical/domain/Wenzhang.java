package hbyc.china.medical.domain;

/**
 * Holds only title, listinfo, listtime and unread, the list fields it shares with News and
 * Newsc.
 */
public class Wenzhang {
	private String title;
	private String listinfo;
	private String listtime;
	/**
	 * Unread by default, as in News.
	 */
	private boolean  unread=true;

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getListinfo() {
		return listinfo;
	}

	public void setListinfo(String listinfo) {
		this.listinfo = listinfo;
	}

	public String getListtime() {
		return listtime;
	}

	public void setListtime(String listtime) {
		this.listtime = listtime;
	}

}
