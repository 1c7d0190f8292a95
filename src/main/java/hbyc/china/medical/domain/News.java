/*
 * Mutable bean for one news item or article: a flat set of String fields filled through setters,
 * plus the news and unread flags. Nothing is validated or derived; every String field starts null,
 * and counts, dates and ids all stay text. NetUtil.umParameters reads its id and title to build
 * analytics event parameters.
 */
package hbyc.china.medical.domain;

public class News {
	
	
	/**
	 * Kept as text, so the count stays exactly as it was set; parse it before doing arithmetic
	 * with it.
	 */
	private String commentCount;
	private String Introduction;
	private String authorname;
	private String authID;
	private String columname;
	private String issueNO;
	private String journalID;
	private String ColumnType;
	private String editorName;
	private String editorEmail;
	private String editorTel;
	private String imageInfo;
	private String imageName;
	private String name;
	private String content;
	private String newUrl;
	private String imageUrl;
	/**
	 * NetUtil.umParameters sends an empty string in place of a null id.
	 */
	private String id;
	/**
	 * Also read by NetUtil.umParameters, which likewise replaces a null title with an empty
	 * string.
	 */
	private String title;
	private String listinfo;
	private String listtime;
	private String email;
	private String createDate;
	private String artNo;
	private String specialId;
	//news等于true，否则为article
	private boolean news;
	/**
	 * Starts true, so a new item shows as unread until setUnread(false) marks it read.
	 */
	private boolean  unread=true;

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getArtNo() {
		return artNo;
	}

	public void setArtNo(String artNo) {
		this.artNo = artNo;
	}

	/**
	 * The field is a primitive boolean, so this returns false until setNews(true) is called; an
	 * item nobody tagged reads as not news.
	 */
	public boolean isNews() {
		return news;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public String getColumnType() {
		return ColumnType;
	}

	/**
	 * The parameter columnType differs from the field ColumnType only in case, so this assignment
	 * needs no this prefix; renaming either to match the other would turn it into a
	 * self-assignment that leaves the field unset.
	 */
	public void setColumnType(String columnType) {
		ColumnType = columnType;
	}

	public String getJournalID() {
		return journalID;
	}

	public void setJournalID(String journalID) {
		this.journalID = journalID;
	}

	public String getIntroduction() {
		return Introduction;
	}

	/**
	 * Same case-only difference as setColumnType: naming the parameter Introduction would leave
	 * the field null.
	 */
	public void setIntroduction(String introduction) {
		Introduction = introduction;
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
