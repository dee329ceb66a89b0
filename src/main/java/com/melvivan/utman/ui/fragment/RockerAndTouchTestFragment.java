package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.StickTraceView;

/**
 * comment       // 摇杆和触屏测试界面
 */
public class RockerAndTouchTestFragment extends Fragment implements View.OnClickListener {

    private View             rootView;
    private int              devType;
    private StickTraceView   rockerTestView;//测试View
    private StickTraceView   rockerTouchView; //摇杆or触屏
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set and must hold "arg_dev_type". Without arguments, getArguments()
        // returns null and this line throws.
        devType = getArguments().getInt("arg_dev_type");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rocker_and_touch_test_layout, container, false);
            initViews(rootView);
            clearState();
        }
        // A view can have only one parent, so the cached root is detached from its old one before
        // it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        rockerTouchView = (StickTraceView) rootView.findViewById(R.id.rocker_or_touch_layout);
        rockerTestView = (StickTraceView) rootView.findViewById(R.id.rocker_test_layout);
        rootView.findViewById(R.id.clear_rocker_data).setOnClickListener(this);
        // Device types 2 and 8 share display type 1, and type 4 uses 2. Any other type keeps the
        // view defaults.
        switch (devType) {
            case 2:
            case 8:
                rockerTouchView.setRound_type(1);
                rockerTouchView.setPoint_type(1);
                break;
            case 4:
                rockerTouchView.setRound_type(2);
                rockerTouchView.setPoint_type(2);
                break;
            default:
                break;
        }

    }

    //摇杆测试1
    public void setRockerTestPosition(int x, int y) {
        // The view is null until onCreateView runs; updates before then are dropped.
        if (rockerTestView != null) {
            rockerTestView.updatePointer(x, y);
        }
    }

    //摇杆or触屏测试1
    public void setRockerTouchPosition(int x, int y) {
        if (rockerTouchView != null) {
            rockerTouchView.updatePointer(x, y);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_rocker_data:
                rockerTouchView.clearTrace();
                rockerTestView.clearTrace();
        }
    }

    private void clearState() {

    }

}
