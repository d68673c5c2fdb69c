package com.zalnelix.phone.android.makeupsecond.message.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;

import java.lang.ref.WeakReference;

public class MessageDb {
	public static final String NOTIFICATION_TABLE = "notification_table";
	private WeakReference<Context> wr = null;
	private static MessageDb instance;

	public MessageDb(Context context) {
		wr = new WeakReference<Context>(context);

	}

	public static MessageDb getInstance(Context context) {
		if (instance == null)
			instance = new MessageDb(context);
		return instance;
	}

	/**
	 * 保存通知数量，已存在则更新
	 * 
	 * @param context
	 * @param bean
	 */
	public void saveInfo(Context context, NotificationBean bean) {
		DbUtils mdb = DbUtils.create(context, NOTIFICATION_TABLE);
		NotificationBean nobean = this.getInfo(context, bean.flag);
		try {
			if (null == nobean) {
				mdb.saveBindingId(bean);
			} else {
				nobean.num=bean.num;
				mdb.update(nobean, WhereBuilder.b("flag", "=", bean.flag), "num");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过flag获取数据
	 * 
	 * @param context
	 * @param flag
	 * @return
	 */
	public NotificationBean getInfo(Context context, String flag) {
		NotificationBean returnBean = null;
		DbUtils mdb = DbUtils.create(context, NOTIFICATION_TABLE);
		try {
			returnBean = (NotificationBean) mdb.findFirst(Selector.from(NotificationBean.class)
							.where("flag", "=", flag));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return returnBean;
	}

	/**
	 * 将通知数量清零
	 * 
	 * @param context
	 * @param flag
	 */
	public void updateInfo(Context context, String flag) {
		DbUtils mdb = DbUtils.create(context, NOTIFICATION_TABLE);
		NotificationBean nobean = this.getInfo(context, flag);
		if (null != nobean) {
			try {
				nobean.num = 0;
				mdb.update(nobean, WhereBuilder.b("flag", "=", flag), "num");
			} catch (DbException e) {
				e.printStackTrace();

			}
		}
	}
}
