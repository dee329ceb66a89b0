/*
 * Dialog that lets the user pick one app from a three-column grid, with a text box that narrows
 * the grid by label. initViews sets up the grid and asks the presenter to load the app list. The
 * presenter answers through showAppList, which fills the grid, keeps a full copy for resetting the
 * search, and wires up the suggestion box. Picking a grid item dismisses the dialog and hands the
 * chosen AppInfo to the OnGameSelectedListener, which also gets onDismissed whenever the dialog
 * goes away.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainAddGameDialogAdapter;
import com.melvivan.utman.base.HjMvpDialogFragment;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.mvp.presenter.MainAddGameDialogPresenter;

import java.util.ArrayList;
import java.util.List;

import app.touch.AppListContract;
import app.touch.AppListModel;
import app.touch.BasePresenter;

/**
 * <pre>
 *     desc   : 添加游戏的弹窗
 * </pre>
 */
public class MainAddGameDialog extends HjMvpDialogFragment
        implements AppListContract.View2{

    @BindView(R.id.main_rcv_add_game_content)
    RecyclerView mRcvGameContent;
    @BindView(R.id.auto_tv)
    AutoCompleteTextView auto_tv;

    private OnGameSelectedListener listener;
    private MainAddGameDialogAdapter gameAdapter;
    private TextWatcher searchWatcher;

    /**
     * Full app list, used to restore the grid when the search box is emptied and as the source
     * when a suggestion is picked.
     */
    List<AppInfo> appList = new ArrayList<>();

    @Override
    public BasePresenter createPresenter() {
        // The presenter made here is cast back to MainAddGameDialogPresenter in initViews, so both
        // must stay the same type.
        return newPresenter();
    }

    public static MainAddGameDialog newInstance() {
        return new MainAddGameDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it is called in onCreate rather
        // than in initViews.
        setStyle(STYLE_NO_FRAME, R.style.dialog_fragment);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main_game_add_dialog;
    }

    @Override
    protected void initViews() {
        mRcvGameContent.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        gameAdapter = new MainAddGameDialogAdapter((MainAddGameDialogPresenter) getPresenter());
        gameAdapter.bindToRecyclerView(mRcvGameContent);
        gameAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, i) -> onItemClicked(adapter, view, i));
        // The loading view stays until showAppList replaces it with data or with the empty layout.
        gameAdapter.setEmptyView(R.layout.main_add_game_dialog_loading_view);
        ((MainAddGameDialogPresenter) getPresenter()).loadAppList(getActivity());
        auto_tv.setOnClickListener(view -> onAutoTvClicked(view));
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int i) {
        // Position i indexes the adapter's current data, which may be a filtered subset of
        // appList.
        cancelClicked();
        if (listener != null) {
            listener.onAppSelected((AppInfo) gameAdapter.getData().get(i));
        }
    }

    private void onAutoTvClicked(View view) {
        // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window take input-method focus, and then
        // the soft keyboard is toggled on.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @OnClick(R.id.main_rcv_add_game_cancel)
    void cancelClicked() {
        dismissAllowingStateLoss();
        afterDismiss();
    }

    public MainAddGameDialogPresenter newPresenter() {
        return new MainAddGameDialogPresenter(this, new AppListModel());
    }

    /**
     * @desc App列表的回调
     * @param list  列表数据
     */
    @Override
    public void showAppList(List<AppInfo> list) {

        // The cache is replaced only by a longer list, so a shorter later result leaves the
        // earlier full list for search resets.
        if(list.size() > appList.size()){
            appList.clear();
            appList.addAll(list);
        }
        if (list.isEmpty()) {
            gameAdapter.setEmptyView(R.layout.main_add_game_dialog_emty_view);
        } else {
            gameAdapter.setNewData(list);
            // The labels, in list order, become the suggestion entries.
            String[] applist_ID = new String[list.size()];
            for (int i=0;i<applist_ID.length;i++){
                applist_ID[i] = list.get(i).getAppLabel();
            }
            // showAppList can run more than once; dropping the old watcher leaves only one reset
            // watcher on the text box.
            if (searchWatcher != null) {
                auto_tv.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Emptying the box restores the whole cached list; a copy is passed, so the
                    // clear and addData calls made on the adapter's data do not touch appList.
                    if (editable.length() == 0) {
                        gameAdapter.getData().clear();
                        gameAdapter.setNewData(new ArrayList<>(appList));
                    }
                }
            };
            auto_tv.addTextChangedListener(searchWatcher);
            //适配器
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_list_item_1, applist_ID) {
                @NonNull
                @Override
                public Filter getFilter() {
                    return super.getFilter();
                }
            };
            //设置适配器
            auto_tv.setAdapter(adapter);
            auto_tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The grid is filtered by a case-sensitive substring match on the picked
                    // label, so picking "Chess" also keeps "Chess Pro"; apps with a null label are
                    // skipped.
                    String key = ((TextView) view).getText().toString();
                    gameAdapter.getData().clear();
                    for (AppInfo data : appList) {
                        String item = data.getAppLabel();
                        if (item != null && item.contains(key)) {
                            gameAdapter.addData(data);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }


    /**
     * Returns this so the call can be chained after newInstance.
     */
    public MainAddGameDialog setOnGameSelectedListener(OnGameSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnGameSelectedListener {
        void onAppSelected(AppInfo applicationInfo);
        void onDismissed(MainAddGameDialog dialog);
    }

}
