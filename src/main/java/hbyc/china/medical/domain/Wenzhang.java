package hbyc.china.medical.domain;

/**
 * Holds only title, listinfo, listtime and canVisible, the list fields it shares with News and
 * Newsc.
 */
public class Wenzhang {
	private String title;
	private String listinfo;
	private String listtime;
	/**
	 * Visible by default, as in News.
	 */
	private boolean  canVisible=true;

	public boolean isCanVisible() {
		return canVisible;
	}

	public void setCanVisible(boolean canVisible) {
		this.canVisible = canVisible;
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
