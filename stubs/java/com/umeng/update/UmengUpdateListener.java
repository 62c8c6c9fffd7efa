/*
 * Stand-in for the Umeng update service's listener (com.umeng.update), which can't be had here.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 有新版本，1 没有新版本，3 超时 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
