/*
 * Moves a cursor image over a trajectory layout by relative deltas, clamped to the layout's
 * bounds. Sizes are read 150 ms after the views are bound, and until then they are 0, which pins
 * the cursor to 0,0. moveCursor may be called from any thread: it updates the coordinates and
 * posts one shared task to the UI thread to lay out the cursor and extend the trail. The root view
 * is inflated once and reused across onCreateView calls.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.TrajectoryRelativeLayout;

public class MouseTestFragment extends Fragment {

    private View rootView;
    private ImageView cursorView;
    private TrajectoryRelativeLayout trajectoryLayout;

    private int trackWidth;
    private int trackHeight;

    private int cursorWidth;
    private int cursorHeight;

    private int cursorX;
    private int cursorY;

    /**
     * One reused instance; the synchronized setter and run make the UI thread read a matching x
     * and y. A newer setPosition before run executes means the older position is skipped.
     */
    private class CursorMoveTask implements Runnable {

        private int x;

        private int y;

        synchronized CursorMoveTask setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public synchronized void run() {
            // Places the cursor using its measured size, then extends the trajectory to the new
            // corner point.
            cursorView.layout(x, y, x + cursorWidth, y + cursorHeight);
            trajectoryLayout.moveTo(x, y);
        }
    }

    private CursorMoveTask cursorMoveTask = new CursorMoveTask();

    public MouseTestFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and measured only on the first call; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mouse_test_layout, container, false);
            bindViews(rootView);
            measureViews();
        }
        // A view can have only one parent, so the cached root is detached from any earlier
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View rootView) {
        cursorView = rootView.findViewById(R.id.img_cursor);
        trajectoryLayout = rootView.findViewById(R.id.trajectory_layout);
    }

    /**
     * Reads sizes after a 150 ms delay; all four values stay 0 until then.
     */
    private void measureViews() {
        trajectoryLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackWidth = trajectoryLayout.getMeasuredWidth();
                trackHeight = trajectoryLayout.getMeasuredHeight();
                cursorWidth = cursorView.getMeasuredWidth();
                cursorHeight = cursorView.getMeasuredHeight();
            }
        }, 150);
    }

    /**
     * Each delta unit moves 5 pixels, and the result is clamped between 0 and track size minus
     * cursor size. Example: cursorX 100 plus dx 3 gives 115; with a 500 track and a 20 cursor, x
     * can go no higher than 480.
     */
    public void moveCursor(int dx, int dy) {
        try {
            cursorX = cursorX + (dx * 5);
            cursorY = cursorY + (dy * 5);
            if (cursorX < 0) {
                cursorX = 0;
            }

            if (cursorX > (trackWidth - cursorWidth)) {
                cursorX = trackWidth - cursorWidth;
            }

            if (cursorY < 0) {
                cursorY = 0;
            }

            if (cursorY > trackHeight - cursorHeight) {
                cursorY = trackHeight - cursorHeight;
            }
            // If the fragment is detached, getActivity() is null and the NullPointerException is
            // swallowed. The move is not drawn, but cursorX and cursorY keep the new values.
            getActivity().runOnUiThread(cursorMoveTask.setPosition(cursorX, cursorY));
        } catch (NullPointerException npe) {
            //no_op
        }
    }

}
