package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * Stand-in for the weibo sign-in SDK's SSO handler (stubs/, not the SDK). Sign-in services are
 * not rebuilt here: no sign-in is started, so there is never an authorization result to hand on.
 */
public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// no sign-in was started by this stand-in, so the result carries nothing to process
	}
}
