package com.melvivan.utman.helper;

import com.bumptech.glide.request.RequestOptions;

/**
 * The generated request options type; {@link GlideRequests} hands only this type to Glide.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
}
