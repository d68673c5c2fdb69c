/*
 * Bundles an AgentInfo array, null until set, with start, num and an empty flag.
 */
package com.zalnelix.phone.android.makeup.bean;

public class AgentInfoAndNum {
	public boolean empty = false;
	public int start;
	public AgentInfo[] agentlist = null;
	public int num = 0;
}
