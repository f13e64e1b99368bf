package com.qihoo.share.framework;

import android.app.Activity;

/**
 * 通用分享实现类
 * 
 * <br> 使用ShareManager来获取对应的实现类
 *
 * 
 */
public abstract class ShareProvider{
	/**结果回调*/
	public ShareCallback callback = null;
	
	/**
	 * 分享动作入口函数
	 * @param param	分享参数
	 * @param act	源Activity
	 */
	public abstract void share(ShareParam param,Activity act);
	
	/**
	 * 进行授权
	 * @param act	源Activity
	 */
	public abstract void authorize(Activity act);
	
	/**
	 * 是否可用
	 * @return true可用
	 */
	public abstract boolean isAvailable();
	
	/**
	 * 设置分享事件
	 * @param call
	 */
	public final void setListener(ShareCallback call){
		// Replaces any earlier listener. The Weibo provider copies this field when share or
		// authorize is called, so set it before those calls.
		callback = call;
	}
}
