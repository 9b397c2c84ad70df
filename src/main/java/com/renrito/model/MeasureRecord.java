package com.renrito.model;

import com.renrito.utils.BCUtil;

/**
 * @Description 数据返回结果。
 * @Class MeasureRecord
 */
public class MeasureRecord {

	private int personId;
	private int measureType;
	private long createTime;
	private String formatTime;
	private String location;
	private int score;


	/**
	 * @Description 获取成员id。
	 * @method getPersonId
	 * @return int
	 */
	public int getPersonId() {
		return personId;
	}

	/**
	 * @Description 设置成员id。
	 * @method setPersonId
	 * @param personId
	 * @return void
	 */
	public void setPersonId(int personId) {
		this.personId = personId;
	}


	/**
	 *
	 * @Description 获取測評项类型。
	 * @method getMeasureType
	 * @return int
	 */
	public int getMeasureType() {
		return measureType;
	}

	/**
	 * @Description 设置測評项类型码。
	 * @method setMeasureType
	 * @param measureType
	 * @return void
	 */
	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}


	/**
	 * @Description 获取创建时间。
	 * @method getCreateTime
	 * @return long
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @Description 设置创建时间。
	 * @method setCreateTime
	 * @param createTime
	 * @return void
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @Description 将创建时间格式化为字符串，结果缓存
	 * @method getFormatTime
	 * @return String 格式化后的时间字符串
	 */

	public String getFormatTime() {
		if (formatTime == null || formatTime.length() <= 0) {
			formatTime = BCUtil.formatTimeLongToString(createTime);
		}
		return formatTime;
	}

	/**
	 * @Description 获取创建記录位置。
	 * @method getLocation
	 * @return String
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @Description 设置创建記录位置。
	 * @method setLocation
	 * @param location
	 * @return void
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @Description 获取分值。
	 * @method getScore
	 * @return int
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @Description 设置分值。
	 * @method setScore
	 * @param score
	 * @return void
	 */
	public void setScore(int score) {
		this.score = score;
	}

}
