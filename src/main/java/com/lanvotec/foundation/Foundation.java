/*
 * Holds app-wide image size limits. init first resolves resource ids by name, because the integer
 * ids must exist before the limits are read from them; any lookup that fails or gives zero or less
 * falls back to 1024.
 */
package com.lanvotec.foundation;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lanvotec.foundation.resources.ResourceIds;

public class Foundation {
	
	public static int maxImageWidth;
	
	public static int maxImageHeight;

	public static final void init(Context ctx) {
		ResourceIds.loadResourceIds(ctx);
		loadMaxImageSize(ctx);
	}
	
	private static void loadMaxImageSize(Context ctx){
		try{
			Resources resources = ctx.getResources();
			maxImageHeight = resources.getInteger(ResourceIds.IntegerRes.maxImageheight);
			maxImageWidth =resources.getInteger(ResourceIds.IntegerRes.maxImagewidth);
		}catch(Exception e){
			Log.e("KTFoundation", "", e);
		}
		// A missing resource name leaves an id of 0, so getInteger throws and the error is logged;
		// the field keeps 0 and gets the default here.
		if(maxImageHeight <= 0){
			maxImageHeight = 1024;
		}
		if(maxImageWidth <= 0){
			maxImageWidth = 1024;
		}
	}
}
