/*
 * Mutable bean for one comment entry: eight String fields with plain getters and setters and no
 * checks, so any field stays null until set. Counts and flags such as zannum and isGood are kept
 * as text, so callers parse or compare them as strings.
 */
package hbyc.china.medical.domain;

public class Discuss {
	private String disname;
	private String disintro;
	private String distime;
	private String id;
	private String ArticleCommentID;
	private String zannum;
	private String userId;
	private String isGood;
	
	
	
	public String getIsGood() {
		return isGood;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getZannum() {
		return zannum;
	}

	public void setZannum(String zannum) {
		this.zannum = zannum;
	}

	public String getArticleCommentID() {
		return ArticleCommentID;
	}

	/**
	 * The parameter differs from the field only in letter case, so this assignment reaches the
	 * field without a this prefix; renaming the parameter to match would make it assign to itself.
	 */
	public void setArticleCommentID(String articleCommentID) {
		ArticleCommentID = articleCommentID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}

	public String getDisintro() {
		return disintro;
	}

	public void setDisintro(String disintro) {
		this.disintro = disintro;
	}

	public String getDistime() {
		return distime;
	}

	public void setDistime(String distime) {
		this.distime = distime;
	}

}
