/*
 * Checks the paging, exact-name query and delete of the PalmIDCardBean DAO helper against a real
 * database that DbManager opens before each test. Beans are stored in a fixed order and read back
 * by name or ID, so the assertions pin the storing order that the queries return.
 */
package com.zalnerel.android.palm.local_p_db_module.db.greenDao;

import android.content.Context;

import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PalmIDCardBeanDaoOpeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void openDatabase() {
        DbManager.getInstance().initDB(app);
    }

    @Test
    public void pagesFollowTheStoringOrderAndEndEmpty() {
        // The names are stored out of alphabetical order, so the pages show storing order rather
        // than name order.
        for (String name : List.of("E", "A", "D", "B", "C", "G", "F")) {
            store(name);
        }
        // Pages are zero-based: page 2 of size 3 holds only the seventh bean, and page 3 is empty.
        assertEquals(List.of("E", "A", "D"), names(PalmIDCardBeanDaoOpe.queryPage(app, 0, 3)));
        assertEquals(List.of("B", "C", "G"), names(PalmIDCardBeanDaoOpe.queryPage(app, 1, 3)));
        assertEquals(List.of("F"), names(PalmIDCardBeanDaoOpe.queryPage(app, 2, 3)));
        assertTrue(PalmIDCardBeanDaoOpe.queryPage(app, 3, 3).isEmpty());
    }

    @Test
    public void nameQueryFindsExactMatchesAndDeleteRemovesOnlyThatRecord() {
        PalmIDCardBean first = store("Ann");
        store("Anna");
        PalmIDCardBean second = store("Ann");
        // Only exact names match, so neither "Anna" nor a query for the prefix "An" returns
        // anything for "Ann".
        assertEquals(List.of(first.getId(), second.getId()), ids(PalmIDCardBeanDaoOpe.queryByName(app, "Ann")));
        assertTrue(PalmIDCardBeanDaoOpe.queryByName(app, "An").isEmpty());
        PalmIDCardBeanDaoOpe.deleteData(app, first);
        assertEquals(List.of(second.getId()), ids(PalmIDCardBeanDaoOpe.queryByName(app, "Ann")));
        // After the deletion, the remaining beans keep their storing order.
        assertEquals(List.of("Anna", "Ann"), names(PalmIDCardBeanDaoOpe.queryAll(app)));
    }

    private PalmIDCardBean store(String name) {
        PalmIDCardBean bean = new PalmIDCardBean(name, 0, null, null, null, null);
        // Inserting fills in the bean's ID, which the ID checks read back.
        PalmIDCardBeanDaoOpe.insertBean(app, bean);
        return bean;
    }

    private static List<String> names(List<PalmIDCardBean> beans) {
        return beans.stream().map(PalmIDCardBean::getName).collect(Collectors.toList());
    }

    private static List<Long> ids(List<PalmIDCardBean> beans) {
        return beans.stream().map(PalmIDCardBean::getId).collect(Collectors.toList());
    }
}
