package com.peltara.fba.footaddict.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Holds a single lazily built instance shared by all callers.
 */
public class PicassoProvider {
	
	private static com.f.b.t picasso = null;
	
	private PicassoProvider(Context context) {
		// okhttp downloader with the default certificate and host name checks
		com.f.a.t okHttpClient = new com.f.a.t();
		picasso = new com.f.b.t.a_2(context)
		.a(new com.f.b.s(okHttpClient))
		.a(new com.f.b.t.c_2() {
			
			@Override
			public void a(com.f.b.t instance, Uri uri, Exception exception) {
				// Load failures are only logged; the request is not retried.
				Log.e("PICASSO", exception.toString());
			}
		})
		.a();
	}
	
	/**
	 * The constructor assigns the static field itself, so the new object is discarded.
	 */
	public static com.f.b.t getPicasso(Context context) {
		if (picasso == null)
			new PicassoProvider(context);
		
		return picasso;
	}
}
