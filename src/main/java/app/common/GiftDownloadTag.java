/*
 * Carries one download's id, MD5, prefix key and URL extension through the download listener;
 * toString joins them, e.g. "giftId_42#abc#zip".
 */
package app.common;

public class GiftDownloadTag {

	public String giftId;
	public String md5;
	public String key;
	public String extension;

	public GiftDownloadTag(Object giftId, String md5, String key, String extension) {
		this.giftId = String.valueOf(giftId);
		this.md5 = md5;
		this.key = key;
		this.extension = extension;
	}

	@Override
	public String toString() {
		return "" + key + giftId + "#" + md5 + "#" + extension;
	}

}
