/*
 * Gson model of an activity's detail record. Annotated private fields take their JSON keys from
 * @SerializedName and are read through getters, while the public relate_* and appt_flag fields are
 * bound under their own names. The city_info array nests ActivityCityInfoEntity objects.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

import com.google.gson.annotations.SerializedName;

public class ActivityDetailEntity {
	@SerializedName("activity_id")
	private String id;
	@SerializedName("activity_name")
	private String name;
	@SerializedName("activity_intro")
	private String intro;
	@SerializedName("activity_img")
	private String img;
	@SerializedName("activity_detail_img")
	private String detailImg;
	@SerializedName("is_active")
	private String isActive;
	@SerializedName("city_flag")
	private String cityFlag;
	/**
	 * Null when the JSON has no city_info key; getActivityCityInfos returns this array itself, so
	 * callers share it.
	 */
	@SerializedName("city_info")
	private ActivityCityInfoEntity[] activityCityInfos;
	public String relate_type;
	public String relate_obj_id;
	public String relate_question_id;
	public String appt_flag;
	public String user_appt_flag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public String getImg() {
		return img;
	}

	public String getDetailImg() {
		return detailImg;
	}

	public String getIsActive() {
		return isActive;
	}

	public String getCityFlag() {
		return cityFlag;
	}

	public ActivityCityInfoEntity[] getActivityCityInfos() {
		return activityCityInfos;
	}
}
