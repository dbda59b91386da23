/*
 * Turns a phone-query JSON reply into AuthModels, with one AuthState per entry of data.list.
 */
package com.iqiyi.passportsdk.mobile;

import com.iqiyi.passportsdk.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneInfoParser extends AbsParser<AuthModels>
{

	@Override
	public AuthModels parse(JSONObject data)
	{
		AuthModels models = new AuthModels();
		models.success = false;

		// Any code other than A00000 returns at once with success false and all other fields
		// unset.
		if (!"A00000".equals(getString(data, "code")))
		{
			return models;
		}

		models.success = true;
		models.msg = getString(data, "msg");

		JSONObject json = getJsonObject(data, "data");
		models.areaCode = getString(json, "area_code");
		models.phone = getString(json, "phone");
		JSONArray arr = getJsonArray(json, "list");
		if(arr!=null){
			models.items = new ArrayList<>();
			for (int i = 0; i < arr.length(); i++)
			{
				AuthModels.AuthState t = new AuthModels.AuthState();
				JSONObject js = getJsonObjectAt(arr, i);
				t.name = getString(js, "name");
				t.token = getString(js, "token");
				t.vipType = getString(js, "vipType");
				// Each item copies the reply-level phone and area code; items stays null when
				// getJsonArray gives null.
				t.phone = models.phone;
				t.areaCode = models.areaCode;
				models.items.add(t);
			}
		}

		return models;
	}
}
