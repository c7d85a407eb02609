/*
 * Each call fetches the DAO from DbManager anew, so DbManager.initDB must have run first. Before
 * that, getDaoSession is null and every call throws NullPointerException.
 */
package com.zalnerel.android.palm.local_p_db_module.db.greenDao;

import android.content.Context;

import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;

import java.util.List;

/**
 * Stores, finds and deletes PalmIDCardBean records through the DbManager's session.
 */
public class PalmIDCardBeanDaoOpe {

    public static void insertBean(Context context, PalmIDCardBean bean) {
        // A bean with a null id gets the next autoincrement id, written back into the bean.
        getDao().insert(bean);
    }

    public static void deleteData(Context context, PalmIDCardBean bean) {
        // Deletes by the bean's id; a bean without one makes greenDAO throw.
        getDao().delete(bean);
    }

    public static List<PalmIDCardBean> queryAll(Context context) {
        return getDao().loadAll();
    }

    public static List<PalmIDCardBean> queryByName(Context context, String name) {
        // Exact match, and names need not be unique, so several rows or none may come back.
        return getDao().queryBuilder()
                .where(PalmIDCardBeanDao.Properties.Name.eq(name))
                .list();
    }

    /**
     * Page 0 is the first page. Pages are ordered by id, so they stay stable between calls.
     */
    public static List<PalmIDCardBean> queryPage(Context context, int page, int pageSize) {
        // Page 2 with pageSize 10 skips 20 rows and returns the rows ranked 21 to 30 by id; a page
        // past the end is empty.
        return getDao().queryBuilder()
                .orderAsc(PalmIDCardBeanDao.Properties.Id)
                .offset(page * pageSize)
                .limit(pageSize)
                .list();
    }

    private static PalmIDCardBeanDao getDao() {
        return DbManager.getInstance().getDaoSession().getPalmIDCardBeanDao();
    }
}
