/*
 * Looks up resources and views by their string names instead of generated R ids, turning each name
 * into an id through getIdentifier in the context's own package.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ResourceUtil {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists, and the methods below
	 * pass that 0 straight on.
	 */
	public static int getResid(Context ctx, String type, String resname) {
		return ctx.getResources().getIdentifier(resname, type, ctx.getPackageName());
	}
	
	public static String getString(Context ctx, String resname) {
		return ctx.getString(getResid(ctx, "string", resname));
	}
	
	public static Drawable getDrawable(Context ctx, String resname) {
		return ctx.getResources().getDrawable(getResid(ctx, "drawable", resname));
	}
	
	public static Bitmap getBitmap(Context ctx, String resname) {
		return BitmapFactory.decodeResource(ctx.getResources(), getResid(ctx, "drawable", resname));
	}
	
	public static int getColor(Context ctx, String resname) {
		return ctx.getResources().getColor(getResid(ctx, "color", resname));
	}
	
	/**
	 * The cast to T is unchecked, so a wrong expected type shows up as a ClassCastException where
	 * the caller assigns the result.
	 */
	public static <T extends View> T getViewById(Activity act, String id) {
		return (T)act.findViewById(getResid(act, "id", id));
	}
	
	public static <T extends View> T getViewById(View view, String id) {
		return (T)view.findViewById(getResid(view.getContext(), "id", id));
	}
}
