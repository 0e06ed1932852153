/*
 * Lazily creates one app-wide Picasso that downloads through its own OkHttp client and logs each
 * failed image load under the PICASSO tag.
 */
package com.peltara.fba.footaddict.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class PicassoProvider {
	
	private static com.squareup.picasso.Picasso picasso = null;
	
	/**
	 * The only effect is filling the static field; getPicasso throws away the PicassoProvider
	 * object itself.
	 */
	private PicassoProvider(Context context) {
		// okhttp downloader with the default certificate and host name checks
		com.squareup.okhttp.OkHttpClient okHttpClient = new com.squareup.okhttp.OkHttpClient();
		picasso = new com.squareup.picasso.Picasso.Builder(context)
		.downloader(new com.squareup.picasso.OkHttpDownloader(okHttpClient))
		.listener(new com.squareup.picasso.Picasso.Listener() {
			
			@Override
			public void onImageLoadFailed(com.squareup.picasso.Picasso instance, Uri uri, Exception exception) {
				Log.e("PICASSO", exception.toString());
			}
		})
		.build();
	}
	
	/**
	 * The first caller's context builds the instance, and contexts passed later are ignored.
	 */
	public static com.squareup.picasso.Picasso getPicasso(Context context) {
		if (picasso == null)
			new PicassoProvider(context);
		
		return picasso;
	}
}
