/*
 * Fills a CountryCodeActivity's mRvCodes and sidebar fields from views found by id under a root
 * view, and clears them in unbind.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.SideBar;

import butterknife.internal.Utils;

public class CountryCodeActivity_ViewBinding implements Unbinder {
    private CountryCodeActivity target;

    @UiThread
    public CountryCodeActivity_ViewBinding(CountryCodeActivity target) {
        // Uses the window's decor view as root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CountryCodeActivity_ViewBinding(CountryCodeActivity target, View source) {
        this.target = target;

        // Fails with an exception, rather than leaving the field null, when the id is absent or
        // the view has another type.
        target.mRvCodes = Utils.findRequiredViewAsType(source, R.id.rv_codes, "field 'mRvCodes'", RecyclerView.class);
        target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CountryCodeActivity target = this.target;
        // A second unbind throws, since the target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mRvCodes = null;
        target.sidebar = null;
    }
}
