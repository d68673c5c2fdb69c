/*
 * Empty fragment that inherits only the `BaseFragment` behaviour.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

public class ChatFragment extends BaseFragment {
}
