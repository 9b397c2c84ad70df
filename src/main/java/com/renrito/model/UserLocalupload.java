/*
 * Holds one offline measurement as a row that ActiveAndroid stores in its table, one column per
 * @Column field, and that can be serialized whole because it is Serializable. The row carries the
 * owning account, an upload flag, what was measured, for whom, when and where, and the recordings,
 * either as one file or as up to nine numbered point files. When memberId marks a member unknown
 * to the server, the fields from tempMemberId on carry that member's own profile. The fields share
 * no logic: each accessor only reads or writes its own field, and saving or deleting goes through
 * the inherited Model methods.
 */
package com.renrito.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * A measurement recorded without network, kept until it is uploaded.
 */
public class UserLocalupload extends Model implements Serializable {

    /**
     * Every String column starts as an empty string rather than null, so a row saved before its
     * setters run stores "" in each text column.
     */
    @Column(name = "userphone")
    private String userphone = ""; // account phone number

    /**
     * Like every setter here, it changes only the field in memory; nothing reaches the database
     * until save() is called on the row.
     */
    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * Stores the value exactly as given; the setter does no hashing of its own, so callers must
     * pass the MD5 value.
     */
    @Column(name = "userpassword")
    private String userpassword = ""; // MD5 of the password

    public void setUserpassword(String userpassword) {
        this.userpassword = userpassword;
    }

    /**
     * A new row starts at "1", so it counts as waiting for upload until setUploadtype("0") is
     * called and the row is saved again.
     */
    @Column(name = "uploadtype")
    private String uploadtype = "1"; // "1" = waiting for upload, "0" = uploaded

    public void setUploadtype(String uploadtype) {
        this.uploadtype = uploadtype;
    }

    /**
     * Stored as free text with no check on its value, so whatever string the caller passes is
     * saved as given.
     */
    @Column(name = "localtype")
    private String localtype = ""; // heart_volume or lung_volume text

    public String getLocaltype() {
        return localtype;
    }

    public void setLocaltype(String localtype) {
        this.localtype = localtype;
    }

    @Column(name = "measureName")
    private String measureName = ""; // member nickname shown in the list

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    /**
     * A count kept as text, e.g. four points is stored as "4"; code that needs the number has to
     * parse it, and the empty default does not parse.
     */
    @Column(name = "cjnum")
    private String cjnum = ""; // number of points recorded

    public String getCjnum() {
        return cjnum;
    }

    public void setCjnum(String cjnum) {
        this.cjnum = cjnum;
    }

    /**
     * The "-1" marker is a string, so it must be checked with equals("-1") rather than a numeric
     * compare; the empty default is neither a server id nor the marker.
     */
    @Column(name = "memberId")
    private String memberId = ""; // server member id, "-1" for a member not on the server

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Column(name = "familyCode")
    private String familyCode = "";

    public String getFamilyCode() {
        return familyCode;
    }

    public void setFamilyCode(String familyCode) {
        this.familyCode = familyCode;
    }

    /**
     * The pattern puts the year first and zero-pads every field, so ordering rows by this column
     * as strings also orders them by time.
     */
    @Column(name = "measureDate")
    private String measureDate = ""; // measure date, yyyy-MM-dd HH:mm:ss

    public String getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    @Column(name = "measurePlace")
    private String measurePlace = ""; // measure place

    public String getMeasurePlace() {
        return measurePlace;
    }

    public void setMeasurePlace(String measurePlace) {
        this.measurePlace = measurePlace;
    }

    @Column(name = "measurePlaceEn")
    private String measurePlaceEn = ""; // measure place (English)

    public String getMeasurePlaceEn() {
        return measurePlaceEn;
    }

    public void setMeasurePlaceEn(String measurePlaceEn) {
        this.measurePlaceEn = measurePlaceEn;
    }

    /**
     * fileName and filePath describe a recording kept as a single file; the numbered pairs below
     * describe point-by-point recordings.
     */
    @Column(name = "fileName")
    private String fileName = ""; // single recording file name

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Column(name = "filePath")
    private String filePath = ""; // single recording local path

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Point n's name goes in fileName_n and its local path in filePath_n; points that were never
     * set keep the empty default.
     */
    @Column(name = "fileName_1")
    private String fileName_1 = ""; // point 1 file name

    public String getFileName_1() {
        return fileName_1;
    }

    public void setFileName_1(String fileName_1) {
        this.fileName_1 = fileName_1;
    }

    @Column(name = "fileName_2")
    private String fileName_2 = ""; // point 2 file name

    public String getFileName_2() {
        return fileName_2;
    }

    public void setFileName_2(String fileName_2) {
        this.fileName_2 = fileName_2;
    }

    @Column(name = "fileName_3")
    private String fileName_3 = ""; // point 3 file name

    public String getFileName_3() {
        return fileName_3;
    }

    public void setFileName_3(String fileName_3) {
        this.fileName_3 = fileName_3;
    }

    @Column(name = "fileName_4")
    private String fileName_4 = ""; // point 4 file name

    public String getFileName_4() {
        return fileName_4;
    }

    public void setFileName_4(String fileName_4) {
        this.fileName_4 = fileName_4;
    }

    @Column(name = "fileName_5")
    private String fileName_5 = ""; // point 5 file name

    public String getFileName_5() {
        return fileName_5;
    }

    public void setFileName_5(String fileName_5) {
        this.fileName_5 = fileName_5;
    }

    @Column(name = "fileName_6")
    private String fileName_6 = ""; // point 6 file name

    public String getFileName_6() {
        return fileName_6;
    }

    public void setFileName_6(String fileName_6) {
        this.fileName_6 = fileName_6;
    }

    @Column(name = "fileName_7")
    private String fileName_7 = ""; // point 7 file name

    public String getFileName_7() {
        return fileName_7;
    }

    public void setFileName_7(String fileName_7) {
        this.fileName_7 = fileName_7;
    }

    @Column(name = "fileName_8")
    private String fileName_8 = ""; // point 8 file name

    public String getFileName_8() {
        return fileName_8;
    }

    public void setFileName_8(String fileName_8) {
        this.fileName_8 = fileName_8;
    }

    @Column(name = "fileName_9")
    private String fileName_9 = ""; // point 9 file name

    public String getFileName_9() {
        return fileName_9;
    }

    public void setFileName_9(String fileName_9) {
        this.fileName_9 = fileName_9;
    }

    @Column(name = "filePath_1")
    private String filePath_1 = ""; // point 1 local path

    public String getFilePath_1() {
        return filePath_1;
    }

    public void setFilePath_1(String filePath_1) {
        this.filePath_1 = filePath_1;
    }

    @Column(name = "filePath_2")
    private String filePath_2 = ""; // point 2 local path

    public String getFilePath_2() {
        return filePath_2;
    }

    public void setFilePath_2(String filePath_2) {
        this.filePath_2 = filePath_2;
    }

    @Column(name = "filePath_3")
    private String filePath_3 = ""; // point 3 local path

    public String getFilePath_3() {
        return filePath_3;
    }

    public void setFilePath_3(String filePath_3) {
        this.filePath_3 = filePath_3;
    }

    @Column(name = "filePath_4")
    private String filePath_4 = ""; // point 4 local path

    public String getFilePath_4() {
        return filePath_4;
    }

    public void setFilePath_4(String filePath_4) {
        this.filePath_4 = filePath_4;
    }

    @Column(name = "filePath_5")
    private String filePath_5 = ""; // point 5 local path

    public String getFilePath_5() {
        return filePath_5;
    }

    public void setFilePath_5(String filePath_5) {
        this.filePath_5 = filePath_5;
    }

    @Column(name = "filePath_6")
    private String filePath_6 = ""; // point 6 local path

    public String getFilePath_6() {
        return filePath_6;
    }

    public void setFilePath_6(String filePath_6) {
        this.filePath_6 = filePath_6;
    }

    @Column(name = "filePath_7")
    private String filePath_7 = ""; // point 7 local path

    public String getFilePath_7() {
        return filePath_7;
    }

    public void setFilePath_7(String filePath_7) {
        this.filePath_7 = filePath_7;
    }

    @Column(name = "filePath_8")
    private String filePath_8 = ""; // point 8 local path

    public String getFilePath_8() {
        return filePath_8;
    }

    public void setFilePath_8(String filePath_8) {
        this.filePath_8 = filePath_8;
    }

    @Column(name = "filePath_9")
    private String filePath_9 = ""; // point 9 local path

    public String getFilePath_9() {
        return filePath_9;
    }

    public void setFilePath_9(String filePath_9) {
        this.filePath_9 = filePath_9;
    }

    /**
     * tempMemberId through headImageURLFile describe the member when memberId is "-1"; for a
     * member already on the server they can stay at their defaults.
     */
    @Column(name = "tempMemberId")
    private String tempMemberId = ""; // member fields, kept for a member not on the server

    public String getTempMemberId() {
        return tempMemberId;
    }

    public void setTempMemberId(String tempMemberId) {
        this.tempMemberId = tempMemberId;
    }

    @Column(name = "code")
    private String code = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Column(name = "nickName")
    private String nickName = "";

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Column(name = "birthday")
    private String birthday = "";

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Column(name = "gender")
    private String gender = "";

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * A primitive double, so a weight that was never set is saved as 0.0 rather than null, and a
     * stored 0 cannot be told apart from a missing value.
     */
    @Column(name = "weight")
    private double weight;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Same as weight: a height that was never set is stored as 0.0.
     */
    @Column(name = "height")
    private double height;

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * A path on the device, not a server address, so it only has meaning on the phone that saved
     * the row.
     */
    @Column(name = "headImageURLFile")
    private String headImageURLFile = ""; // local avatar file

    public String getHeadImageURLFile() {
        return headImageURLFile;
    }

    public void setHeadImageURLFile(String headImageURLFile) {
        this.headImageURLFile = headImageURLFile;
    }
}
