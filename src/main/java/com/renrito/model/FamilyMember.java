/*
 * Stores one family member's profile as an ActiveAndroid row, where each @Column field maps to a
 * table column and list_selected and age are not columns. Accessors pass values straight through,
 * with two exceptions. getAge derives the age from the birthday string and caches it. setBirthday
 * clears that cache so the next getAge call recomputes it from the new string.
 */
package com.renrito.model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.util.Calendar;

public class FamilyMember extends Model implements Serializable {
    public boolean list_selected;

    @Column(name = "nickName")
    // 家庭成员名称
    private String nickName = "";

    public String getTempMemberId() {
        return tempMemberId;
    }

    public void setTempMemberId(String tempMemberId) {
        this.tempMemberId = tempMemberId;
    }

    @Column(name = "headImageURLFile")
    // 头像本地地址
    private String headImageURLFile = ""; // 本地信息

    public String getHeadImageURLFile() {
        return headImageURLFile;
    }

    public void setHeadImageURLFile(String headImageURLFile) {
        this.headImageURLFile = headImageURLFile;
    }

    @Column(name = "code")
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Column(name = "familyCode")
    private String familyCode;

    @Column(name = "occupation")
    // 职业
    private String occupation;

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOccupation() {
        return occupation;
    }

    @Column(name = "memberId")
    // 家庭成员id
    private int memberId = -1;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getMemberId() {
        return memberId;
    }

    @Column(name = "tempMemberId")
    // 家庭成员临时id
    private String tempMemberId = "";

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    @Column(name = "birthday")
    // 生日
    private String birthday;

    public void setBirthday(String birthday) {
        Log.e("", "2222 birthday: " + birthday);
        this.birthday = birthday;
        // Resetting the cache here keeps getAge in step with the birthday; without it the age from
        // the old birthday would still be returned.
        this.age = -1;
    }

    public String getBirthday() {
        return birthday;
    }

    @Column(name = "gender")
    // 性别
    private String gender;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    @Column(name = "height")
    // 身高
    private double height;

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    @Column(name = "weight")
    // 体重
    private double weight;

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    @Column(name = "headImageURL")
    // 头像地址
    private String headImageURL;

    public void setHeadImageURL(String headImageURL) {
        this.headImageURL = headImageURL;
    }

    public String getHeadImageURL() {
        return headImageURL;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Cached result of getAge, with -1 as the not-yet-computed marker; not a column, so every
     * loaded or newly built object computes it afresh.
     */
    private int age = -1;

    public int getAge() {
        // 根据生日字符串的前四位（年份）计算年龄并缓存
        if (birthday == null) {
            // With no birthday, -1 is returned and nothing is cached.
            return -1;
        }
        // Month and day are never read, so a year 30 below the current one gives 30 even before
        // this year's birthday; a string shorter than four characters throws
        // StringIndexOutOfBoundsException and a non-numeric year throws NumberFormatException.
        if (age == -1) {
            String yearStr = birthday.substring(0, 4);
            age = Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(yearStr);
        }
        return age;
    }

}
