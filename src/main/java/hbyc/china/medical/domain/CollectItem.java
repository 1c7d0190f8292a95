/*
 * Holds one saved favourite: the source item's id, title, time and description, the time it was
 * saved, and an int type code. Every field except type is a string stored as set.
 */
package hbyc.china.medical.domain;

/**
 * 收藏条目
 */
public class CollectItem {
	private String sourceId;
	private String title;
	private String sourceTime;
	private String description;
	private String creatTime;
	/**
	 * The only numeric field; it stays 0 until setType is called.
	 */
	private int type;

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSourceTime() {
		return sourceTime;
	}

	public void setSourceTime(String sourceTime) {
		this.sourceTime = sourceTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
