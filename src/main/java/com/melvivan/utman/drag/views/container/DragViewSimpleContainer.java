/*
 * A fixed drag view that shows a simple content layout, with zoom, edge snapping, moving and
 * delete-area checks all turned off. It hides itself when clicked.
 */
package com.melvivan.utman.drag.views.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragView;

@SuppressLint("ViewConstructor")
public class DragViewSimpleContainer extends DragView implements View.OnClickListener {
    private static final String TAG = "DragViewSimpleContainer";

    private View contentView;

    protected DragViewSimpleContainer(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        // Kept in contentView as well as returned to the base class.
        contentView = LayoutInflater.from(context).inflate(R.layout.drag_view_simple_container, null);
        return contentView;
    }

    @Override
    protected boolean canZoom() {
        return false;
    }

    @Override
    protected boolean shouldSnapToEdge() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    protected boolean isOverDeleteView() {
        return false;
    }

    public void hide() {
        MelvivanLog.debug(TAG, "hide");
        // GONE rather than INVISIBLE, so the container also gives up its layout space.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Any view this is registered on hides the whole container, whichever view was clicked.
        hide();
    }
}
