/*
 * Mutable bean that carries most of News's list and detail fields, but not commentCount,
 * Introduction, journalID, ColumnType, email, createDate, artNo or specialId, and adds a has flag.
 * Every String field starts null, and values are stored and returned through getters and setters
 * without any checks. Cache.newcach holds one shared list of these objects.
 */
package hbyc.china.medical.domain;

public class Newsc {
	
	/**
	 * authorname through listtime use the same names and types as in News, so values can be copied
	 * one to one through matching getter and setter pairs.
	 */
	private String authorname;
	private String authID;
	private String columname;
	private String issueNO;
	private String editorName;
	private String editorEmail;
	private String editorTel;
	private String imageInfo;
	private String imageName;
	private String name;
	private String content;
	private String newUrl;
	private String imageUrl;
	private String id;
	private String title;
	private String listinfo;
	private String listtime;
	/**
	 * Primitive, so false until set: an item is not news unless a caller says so.
	 */
	private boolean news;
	/**
	 * Starts true, the same default as in News, so a freshly built item reads as unread.
	 */
	private boolean  unread=true;
	/**
	 * Starts false and changes only through setHas; nothing in this class reads it.
	 */
	private boolean  has=false;
	
	public boolean isNews() {
		return news;
	}
	public void setNews(boolean news) {
		this.news = news;
	}
	public boolean isHas() {
		return has;
	}
	public void setHas(boolean has) {
		this.has = has;
	}
	public String getAuthorname() {
		return authorname;
	}
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}
	public String getAuthID() {
		return authID;
	}
	public void setAuthID(String authID) {
		this.authID = authID;
	}
	public String getColumname() {
		return columname;
	}
	public void setColumname(String columname) {
		this.columname = columname;
	}
	public String getIssueNO() {
		return issueNO;
	}
	public void setIssueNO(String issueNO) {
		this.issueNO = issueNO;
	}
	public String getEditorName() {
		return editorName;
	}
	public void setEditorName(String editorName) {
		this.editorName = editorName;
	}
	public String getEditorEmail() {
		return editorEmail;
	}
	public void setEditorEmail(String editorEmail) {
		this.editorEmail = editorEmail;
	}
	public String getEditorTel() {
		return editorTel;
	}
	public void setEditorTel(String editorTel) {
		this.editorTel = editorTel;
	}
	public String getImageInfo() {
		return imageInfo;
	}
	public void setImageInfo(String imageInfo) {
		this.imageInfo = imageInfo;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNewUrl() {
		return newUrl;
	}
	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
