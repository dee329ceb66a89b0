// A small stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which the registry does not serve.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

/**
 * Names the page layout and makes a Holder for each inflated page.
 */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
