package com.iqiyi.passportsdk.mobile;

import java.util.List;

/**
 * Parsed phone query result; items is null unless the response carried a list.
 */
public class AuthModels
{
	public String phone;
	public String areaCode;
	public String msg;
	public boolean success = false;
	/**
	 * More than one account shares the phone: the chooser is offered.
	 */
	public boolean hasMultiAccount;
	public List<AuthState> items;

	public static class AuthState
	{
		public String token;
		public String name;
		public String vipType;
		public String phone;
		public String areaCode;
	}
}
