/*
 * Dialog that lists stored PalmIDCardBean records in pages of 30 inside a pull-to-refresh layout
 * and lets the user delete entries. currentPageIndex holds the next page to query. Creation loads
 * page 0, load-more appends the next page to the adapter's list, and a refresh or a delete resets
 * to page 0 and reloads. A delete goes to PalmIDCardBeanDaoOpe, and the list is rebuilt by a
 * delayed auto refresh, not edited locally. The close button notifies the optional callback and
 * dismisses the dialog.
 */
package com.zalnerel.android.palm.local_p_db_module.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnerel.android.palm.local_p_db_module.R;
import com.zalnerel.android.palm.local_p_db_module.adapter.PalmBeanAdapter;
import com.zalnerel.android.palm.local_p_db_module.db.bean.PalmIDCardBean;
import com.zalnerel.android.palm.local_p_db_module.db.greenDao.PalmIDCardBeanDaoOpe;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class ManagerRegistedPalmDialog extends Dialog {

    private static final String TAG = "ManagerRegistedPalmDialog";

    private final Context context;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private PalmBeanAdapter mAdapter;
    /**
     * Each query post-increments this value. After creation it is 1, and a load-more then fetches
     * page 1 and leaves it at 2.
     */
    private int currentPageIndex = 0;
    private int pageSize = 30;
    private Button mBtnClose;

    private CloseClickCallback clickCallback;

    public void setCloseClickCallback(CloseClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public ManagerRegistedPalmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ManagerRegistedPalmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected ManagerRegistedPalmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView looks up views. initView must run before
        // initEvent, which uses refreshLayout, mAdapter and mBtnClose.
        setContentView(R.layout.dialog_manager_registed_palm);
        // Outside taps do not close the dialog. If the dialog is cancelled another way,
        // clickCallback is skipped, since only the close button calls it.
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        mBtnClose = findViewById(R.id.btn_close);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // This list becomes the adapter's backing list and is later cleared and appended to in
        // place, so it must accept those changes.
        List<PalmIDCardBean> list = PalmIDCardBeanDaoOpe.queryPage(context.getApplicationContext(), currentPageIndex++, pageSize);
        mAdapter = new PalmBeanAdapter(getContext(), list);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnDeleteItemClickListener(new PalmBeanAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClicked(View view, int position) {
                // The row is not removed here. autoRefresh(500) triggers onRefresh after the
                // delay, and that reloads page 0. Any exception, such as a stale position, is only
                // logged, and in that case no toast is shown.
                try {
                    PalmIDCardBean palmIDCardBean = mAdapter.getData().get(position);
                    PalmIDCardBeanDaoOpe.deleteData(context, palmIDCardBean);
                    Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    currentPageIndex = 0;
                    refreshLayout.autoRefresh(500);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }


    private void initEvent() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPageIndex = 0;
                List<PalmIDCardBean> list = PalmIDCardBeanDaoOpe.queryPage(context.getApplicationContext(), currentPageIndex++, pageSize);
                mAdapter.setData(list);
                // An empty page finishes the refresh as successful with no-more-data set, so
                // load-more stops offering further pages.
                if (list.size() == 0) {
                    refreshLayout.finishRefresh(500, true, true);
                } else {
                    refreshLayout.finishRefresh(500);
                }
                mAdapter.notifyDataSetChanged();
            }
        });


        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                List<PalmIDCardBean> list = PalmIDCardBeanDaoOpe.queryPage(context.getApplicationContext(), currentPageIndex++, pageSize);
                // Appends directly into the adapter's list; notifyDataSetChanged below makes the
                // new rows appear, and an empty page marks no more data.
                mAdapter.getData().addAll(list);
                if (list.size() == 0) {
                    refreshLayout.finishLoadMore(500, true, true);
                } else {
                    refreshLayout.finishLoadMore(500);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClickCallback();
                }
                // The callback runs first; the dialog is dismissed whether or not a callback is
                // set.
                dismiss();
            }
        });
    }


    public interface CloseClickCallback {
        void onClickCallback();
    }
}
