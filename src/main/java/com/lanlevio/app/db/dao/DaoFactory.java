/*
 * Hands out one lazily created NoticeDao bound to the application context, through a type switch
 * that logs and returns null for any type without a case. clearDataAll uses that same instance to
 * empty every table DBHelper lists.
 */
package com.lanlevio.app.db.dao;

import android.content.Context;

import com.application.library.log.DLOG;
import com.lanlevio.app.RT;

/**
 * Dao管理工厂，如果新增数据库表，必须在此维护数据管理
 */
public class DaoFactory {

	private static String TAG = DaoFactory.class.getSimpleName();

	public enum DaoType {
		NOTICE_DAO,
	}

	public static AbstractDAO createInstance(DaoType daoType) {
		Context ctx = RT.application.getApplicationContext();
		AbstractDAO dao = null;
		switch (daoType) {
		case NOTICE_DAO:
			// Double-checked creation: the second null test inside the lock stops two threads from
			// each building a NoticeDao.
			if (noticeDao == null) {
				synchronized (DaoFactory.class) {
					if (noticeDao == null) {
						noticeDao = new NoticeDao(ctx);
					}
				}
			}
			dao = noticeDao;
			break;
		default:
			DLOG.e(TAG, "the dao not exist!");
			break;
		}
		return dao;
	}

	private static NoticeDao noticeDao = null;

	public static NoticeDao getNoticeDao() {
		return (NoticeDao) createInstance(DaoType.NOTICE_DAO);
	}

	public static void clearDataAll(Context context) {
		GlobalHelperDao helperDao = (GlobalHelperDao) createInstance(DaoType.NOTICE_DAO);
		helperDao.clearAllTable();
	}
}
