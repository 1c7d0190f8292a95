/*
 * Plain holder for one article image's name, id, URL and caption, all stored as strings without
 * any checks.
 */
package hbyc.china.medical.domain;

/**
 * 文章图片
 */
public class ArticleImageItem {
	private String imageName;
	private String imageId;
	private String imageUrl;
	private String imageExplain;

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageExplain(String imageExplain) {
		this.imageExplain = imageExplain;
	}
}
