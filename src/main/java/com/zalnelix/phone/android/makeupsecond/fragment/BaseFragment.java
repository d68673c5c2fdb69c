/*
 * Base fragment that re-reads the logged-in user id and name from preferences on create and
 * resume, and reports resume and pause to `UmsAgent`. Because `uid` is static, every instance
 * shares one value and the latest read wins.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bbdtek.gather.ums.UmsAgent;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;

public class BaseFragment extends Fragment {
	protected static String uid;
	protected String uname;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = PreferenceUtil.getAgency(getActivity()).getShared(
				getActivity(), "login_userid", "");
		uname = PreferenceUtil.getAgency(getActivity()).getShared(getActivity(),
				"login_username", "");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on resume so a login or logout made on another screen is picked up when this
		// fragment returns.
		uid = PreferenceUtil.getAgency(getActivity()).getShared(
				getActivity(), "login_userid", "");
		uname = PreferenceUtil.getAgency(getActivity()).getShared(
				getActivity(), "login_username", "");
		UmsAgent.onResume(getActivity());
	}
	

	@Override
	public void onPause() {
		super.onPause();
		UmsAgent.onPause(getActivity());

	}
}
