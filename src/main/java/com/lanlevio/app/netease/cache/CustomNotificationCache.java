/*
 * A single shared instance takes a parsed notice, sends it out as a new-notice event and then
 * stores it through the notice DAO. A null notice is dropped before either step.
 */
package com.lanlevio.app.netease.cache;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.db.dao.NoticeDao;
import com.lanlevio.app.server.entry.Notice;

public class CustomNotificationCache {

	public static CustomNotificationCache getInstance() {
		return InstanceHolder.instance;
	}

	public void addCustomNotification(Notice notice) {
		if(notice == null) return;
		EventManager.ins().sendEvent(EventTag.ON_NEW_NOTICE, 0,0, notice);
		NoticeDao n = DaoFactory.getNoticeDao();
		n.addMessage(notice);
	}

	/**
	 * The JVM creates the instance on first access to this holder, which happens in getInstance,
	 * and class initialization makes that creation thread-safe.
	 */
	public static class InstanceHolder {
		public final static CustomNotificationCache instance = new CustomNotificationCache();
	}
}
