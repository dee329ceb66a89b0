// A small stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which the registry does not serve.
package com.bigkoo.convenientbanner.listener;

/**
 * Told the position of a clicked banner page.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
