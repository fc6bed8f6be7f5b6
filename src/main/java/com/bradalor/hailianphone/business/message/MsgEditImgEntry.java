/*
 * Holds one cell of the image picker grid. It is either the camera tile (MSG_EDIT_RES_IMG, the
 * default type) or a gallery image carrying its media id and path. Every setter returns this for
 * chaining.
 */
package com.bradalor.hailianphone.business.message;

public class MsgEditImgEntry {
	public static final int MSG_EDIT_RES_IMG = 0;
	public static final int MSG_EDIT_LOCAL_IMG = 1;


	private int imgRes;
	private String path;
	private long orgId;
	/**
	 * Defaults to the resource type, so a freshly built entry counts as the camera tile until
	 * setImgType changes it.
	 */
	private int imgType = MSG_EDIT_RES_IMG;


	public int getImgRes() {
		return imgRes;
	}
	public MsgEditImgEntry setImgRes(int imgId) {
		this.imgRes = imgId;
		return this;
	}
	public String getPath() {
		return path;
	}
	public MsgEditImgEntry setPath(String path) {
		this.path = path;
		return this;
	}
	public long getOrgId() {
		return orgId;
	}
	public MsgEditImgEntry setOrgId(long origId) {
		this.orgId = origId;
		return this;
	}
	public int getImgType() {
		return imgType;
	}
	public MsgEditImgEntry setImgType(int imgType) {
		this.imgType = imgType;
		return this;
	}


}
