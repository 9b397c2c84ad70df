/*
 * Stores one heart-rate measurement as an ActiveAndroid row. It holds the rate, a waveform string,
 * numeric position, status and score codes, the result text, a date and two place strings, and the
 * owning member's id. Every accessor reads or writes its field directly with no checks or
 * conversions.
 */
package com.renrito.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * 心率
 * 
 */
public class HeartRateResult extends Model implements Serializable {

    public String getMeasurePlaceEn() {
        return measurePlaceEn;
    }

    public void setMeasurePlaceEn(String measurePlaceEn) {
        this.measurePlaceEn = measurePlaceEn;
    }

    /**
     * A separate column from measurePlace; neither setter fills the other.
     */
    @Column(name = "measurePlaceEn")
    private String measurePlaceEn;
    
    @Column(name = "rateWaveStr")
    private String rateWaveStr; // 心率波形

    public void setRateWaveStr(String rateWaveStr) {
        this.rateWaveStr = rateWaveStr;
    }

    public String getRateWaveStr() {
        return rateWaveStr;
    }

    @Column(name = "rate")
    private int rate; // 心率数

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    /**
     * position, status and score are raw ints whose setters apply no range checks.
     */
    @Column(name = "position")
    private int position; // 测量位置

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Column(name = "status")
    private int status; // 测量结果类型

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
    @Column(name = "score")
    private int score; // 测量结果分值

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Column(name = "result")
    private String result; // 测量结果

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Column(name = "measureDate")
    private String measureDate; // 测量日期

    public String getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    @Column(name = "measurePlace")
    private String measurePlace; // 测量地点

    public String getMeasurePlace() {
        return measurePlace;
    }

    public void setMeasurePlace(String measurePlace) {
        this.measurePlace = measurePlace;
    }

    /**
     * Stored as a plain int column rather than a Model reference, so ActiveAndroid does not load
     * the related row automatically.
     */
    @Column(name = "memberId")
    private int memberId; // 对应的成员id

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    private int resultId;

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public int getResultId() {
        return resultId;
    }
}
