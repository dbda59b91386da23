package com.iqiyi.passportsdk.login2;

/**
 * @param <T> 回调实体类型
 */
public interface ResultCallback<T>
{
	/**
	 * 成功回调
	 * 
	 * @param t 回调实体对象
	 */
	void onSuccess(T t);

	/**
	 * 错误回调
	 * 
	 * @param code 错误码
	 */
	void onError(String code);
}
