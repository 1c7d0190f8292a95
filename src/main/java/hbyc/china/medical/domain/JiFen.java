/*
 * Holds one line of the points history: the action, the points and the time, all stored as
 * strings.
 */
package hbyc.china.medical.domain;

/**
 * 积分明细
 */
public class JiFen {
	private String action;
	/**
	 * Stored as text, not as a number, so any sum needs parsing first.
	 */
	private String jifen;
	private String time;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
