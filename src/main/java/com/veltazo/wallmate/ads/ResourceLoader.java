/*
 * Reads the raw anim resource, Base64-decodes its first line, decompresses it with
 * AnimationLoader.decompress and returns the result as UTF-8 text.
 */
package com.veltazo.wallmate.ads;

import android.content.Context;
import android.util.Base64;

import com.veltazo.wallmate.R;
import com.veltazo.wallmate.assets.AnimationLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceLoader {
	
	public static String loadRawText(Context context) {

		int id = R.raw.anim;
		String content = null;
		
		try {
			InputStream is = context.getResources().openRawResource(id);

			// The resource holds one Base64 line of compressed data.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String data = rd.readLine();
			
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
	        byte[] inflated = AnimationLoader.decompress(bytes);

			content = new String(inflated, "UTF-8");
			
		} catch (Exception e) {
			// Any exception is printed and swallowed, so the method returns null.
			e.printStackTrace();
		}
		return content;
	}
}
