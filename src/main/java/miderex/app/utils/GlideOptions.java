package miderex.app.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type that Glide's annotation processor generates beside {@link GlideApp};
 * the app adds no options of its own, so it is RequestOptions as it is.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
