package com.melvivan.utman.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.mvp.presenter.HouseBeginPresenter;
import com.melvivan.utman.touchservice.service.TouchService;

import app.touch.ConnectContract;
import app.touch.PresenterLifecycle;
import app.touch.TouchInjectorModel;

/**
 * Shown while the simulated click runs. It forwards touches on its root to HouseBeginPresenter and
 * reports the result.
 */
public class SimulateClickFragment extends HjMvpFragment implements View.OnTouchListener, ConnectContract.View2 {
    @BindView(R.id.stv_desc)     SuperTextView mStvDesc;
    private int source = 0;
    @Override
    public Context getContext() {
        // Returns the host activity, so this is null while the fragment is detached.
        return getHostActivity();
    }

    @Override
    public PresenterLifecycle createPresenter() {
        return newHouseBeginPresenter();
    }

    public static SimulateClickFragment newInstance(){
        SimulateClickFragment simulateClickFragment = new SimulateClickFragment();
        return simulateClickFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity()!=null){
            // TouchService is started with start_type 1 here, before onFragmentCreated asks the
            // presenter to start the simulated click.
            Intent intent = new Intent(getActivity(), TouchService.class);
            intent.putExtra("start_type",1);
            getActivity().startService(intent);
            MelvivanLog.info("HouseBeginPresenter","startTouchService");
            // "source" comes from the host activity's intent and defaults to 0. It decides whether
            // the success event is posted.
            source = getActivity().getIntent().getIntExtra("source",0);
            Activity parent = getActivity().getParent();
            MelvivanLog.info("HouseBeginPresenter","source :%s,parent activity:%s",source,parent);
        }
    }

    public HouseBeginPresenter newHouseBeginPresenter() {
        return new HouseBeginPresenter(this,new TouchInjectorModel());
    }

    @Override
    public void initViews() {
        if (mStvDesc != null) mStvDesc.setText(R.string.activing);
        // The root receives every touch. The presenter's return value decides whether each event
        // is consumed.
        getRootView().setOnTouchListener(this);
        if (getHostActivity()!=null){
            getRootView().setBackgroundColor(getHostActivity().getResources().getColor(R.color.half_transparent_black));
        }
    }

    @Override
    public void onFragmentCreated(@Nullable Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        ((HouseBeginPresenter) getPresenter()).startSimulateClick();
    }

    @Override
    public void onSimulateResult(int code, int msg) {
        // msg is a string resource id, so the int overload of setText is used.
        if (mStvDesc != null) mStvDesc.setText(msg);
        // Code 0 means success: a toast, then the host finishes. Any other code opens
        // GuideActOrConnFragment.
        if (code == 0){
            if (getActivity()!=null){
                // finish is called right after posting the toast; it does not wait for it.
                getActivity().runOnUiThread(()->{
                    showActiveSuccess();
                });
                getActivity().finish();
            }
            // BusEvent(4) is posted only when source is 0, even if the activity is already gone.
            if (source==0){
                RxBus.getInstance().post(new BusEvent(4));
            }
        }else {
            startFragment(GuideActOrConnFragment.newInstance(),2);
        }
    }

    private void showActiveSuccess() {

        Toast.makeText(getActivity(), R.string.active_success,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStartImitateClick() {
        MelvivanLog.info("HouseBeginPresenter","onStartImitateClick");
        if (mStvDesc !=null) mStvDesc.setText(R.string.start_simulate_click);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ((HouseBeginPresenter)getPresenter()).onSimulateTouch(event);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main_add_game_dialog_loading_view;
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        MelvivanLog.info("HouseBeginPresenter","onSupportVisible");
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        MelvivanLog.info("HouseBeginPresenter","onSupportInvisible");
    }

    @Override
    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        MelvivanLog.info("HouseBeginPresenter","onSupportInvisible");
    }
}
