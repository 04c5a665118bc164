// Stand-in for GCM's instance ID, which can't be had here: it makes a random ID once for this app
// instance and keeps it, and a token is the sender, the scope and that ID.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mSP;

	private InstanceID(Context context) {
		mSP = context.getSharedPreferences("instance_id_stand_in", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String strAuthorizedEntity, String strScope, Bundle extras) {
		String strId = mSP.getString("id", null);
		if (strId == null) {
			strId = UUID.randomUUID().toString();
			mSP.edit().putString("id", strId).commit();
		}
		return strAuthorizedEntity + ":" + strScope + ":" + strId;
	}
}
