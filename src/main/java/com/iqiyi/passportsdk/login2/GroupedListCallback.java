package com.iqiyi.passportsdk.login2;

import com.iqiyi.passportsdk.bean.GroupItem;

import java.util.List;
import java.util.Map;

/**
 * 列表回调接口
 */
public interface GroupedListCallback
{
	/**
	 * 分组结果回调
	 * 
	 * @param result 分组回调结果
	 */
	void onGrouped(Map<String, List<GroupItem>> result);

	/**
	 * 完成工作回调
	 */
	void onComplete();
}
