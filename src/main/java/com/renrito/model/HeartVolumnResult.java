package com.renrito.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * Heart sound result: one recording, or points 1..5 (count 1, 2, 4 or 5).
 */
public class HeartVolumnResult extends Model implements Serializable {

    @Column(name = "memberId")
    private int memberId; // server member id

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    @Column(name = "resultId")
    private int resultId; // server record id

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    @Column(name = "measureDate")
    private String measureDate; // measure date, yyyy-MM-dd HH:mm:ss

    public String getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    @Column(name = "measurePlace")
    private String measurePlace; // measure place

    public String getMeasurePlace() {
        return measurePlace;
    }

    public void setMeasurePlace(String measurePlace) {
        this.measurePlace = measurePlace;
    }

    @Column(name = "measurePlaceEn")
    private String measurePlaceEn; // measure place (English)

    public String getMeasurePlaceEn() {
        return measurePlaceEn;
    }

    public void setMeasurePlaceEn(String measurePlaceEn) {
        this.measurePlaceEn = measurePlaceEn;
    }

    @Column(name = "result")
    private String result = ""; // overall result text

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Column(name = "status")
    private int status; // 1 bad, 2 good, 3 normal

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Column(name = "score")
    private int score; // overall score

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Column(name = "position")
    private int position; // dial position

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Column(name = "sid")
    private String sid; // analysis id; null until known

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    @Column(name = "count")
    private int count; // number of points: 1, 2, 4 or 5

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Column(name = "wavPath")
    private String wavPath; // single recording, local file

    public String getWavPath() {
        return wavPath;
    }

    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    @Column(name = "result_1")
    private String result_1 = ""; // point 1 result text

    public String getResult_1() {
        return result_1;
    }

    public void setResult_1(String result_1) {
        this.result_1 = result_1;
    }

    @Column(name = "result_2")
    private String result_2 = ""; // point 2 result text

    public String getResult_2() {
        return result_2;
    }

    public void setResult_2(String result_2) {
        this.result_2 = result_2;
    }

    @Column(name = "result_3")
    private String result_3 = ""; // point 3 result text

    public String getResult_3() {
        return result_3;
    }

    public void setResult_3(String result_3) {
        this.result_3 = result_3;
    }

    @Column(name = "result_4")
    private String result_4 = ""; // point 4 result text

    public String getResult_4() {
        return result_4;
    }

    public void setResult_4(String result_4) {
        this.result_4 = result_4;
    }

    @Column(name = "result_5")
    private String result_5 = ""; // point 5 result text

    public String getResult_5() {
        return result_5;
    }

    public void setResult_5(String result_5) {
        this.result_5 = result_5;
    }

    @Column(name = "status_1")
    private int status_1; // point 1 status

    public void setStatus_1(int status_1) {
        this.status_1 = status_1;
    }

    @Column(name = "status_2")
    private int status_2; // point 2 status

    public void setStatus_2(int status_2) {
        this.status_2 = status_2;
    }

    @Column(name = "status_3")
    private int status_3; // point 3 status

    public void setStatus_3(int status_3) {
        this.status_3 = status_3;
    }

    @Column(name = "status_4")
    private int status_4; // point 4 status

    public void setStatus_4(int status_4) {
        this.status_4 = status_4;
    }

    @Column(name = "status_5")
    private int status_5; // point 5 status

    public void setStatus_5(int status_5) {
        this.status_5 = status_5;
    }

    @Column(name = "score_1")
    private int score_1; // point 1 score

    public int getScore_1() {
        return score_1;
    }

    public void setScore_1(int score_1) {
        this.score_1 = score_1;
    }

    @Column(name = "score_2")
    private int score_2; // point 2 score

    public int getScore_2() {
        return score_2;
    }

    public void setScore_2(int score_2) {
        this.score_2 = score_2;
    }

    @Column(name = "score_3")
    private int score_3; // point 3 score

    public int getScore_3() {
        return score_3;
    }

    public void setScore_3(int score_3) {
        this.score_3 = score_3;
    }

    @Column(name = "score_4")
    private int score_4; // point 4 score

    public int getScore_4() {
        return score_4;
    }

    public void setScore_4(int score_4) {
        this.score_4 = score_4;
    }

    @Column(name = "score_5")
    private int score_5; // point 5 score

    public int getScore_5() {
        return score_5;
    }

    public void setScore_5(int score_5) {
        this.score_5 = score_5;
    }

    @Column(name = "sid_1")
    private String sid_1; // point 1 analysis id

    public String getSid_1() {
        return sid_1;
    }

    public void setSid_1(String sid_1) {
        this.sid_1 = sid_1;
    }

    @Column(name = "sid_2")
    private String sid_2; // point 2 analysis id

    public String getSid_2() {
        return sid_2;
    }

    public void setSid_2(String sid_2) {
        this.sid_2 = sid_2;
    }

    @Column(name = "sid_3")
    private String sid_3; // point 3 analysis id

    public String getSid_3() {
        return sid_3;
    }

    public void setSid_3(String sid_3) {
        this.sid_3 = sid_3;
    }

    @Column(name = "sid_4")
    private String sid_4; // point 4 analysis id

    public String getSid_4() {
        return sid_4;
    }

    public void setSid_4(String sid_4) {
        this.sid_4 = sid_4;
    }

    @Column(name = "sid_5")
    private String sid_5; // point 5 analysis id

    public String getSid_5() {
        return sid_5;
    }

    public void setSid_5(String sid_5) {
        this.sid_5 = sid_5;
    }

    @Column(name = "wavPath_1")
    private String wavPath_1; // point 1 recording, local file

    public String getWavPath_1() {
        return wavPath_1;
    }

    public void setWavPath_1(String wavPath_1) {
        this.wavPath_1 = wavPath_1;
    }

    @Column(name = "wavPath_2")
    private String wavPath_2; // point 2 recording, local file

    public String getWavPath_2() {
        return wavPath_2;
    }

    public void setWavPath_2(String wavPath_2) {
        this.wavPath_2 = wavPath_2;
    }

    @Column(name = "wavPath_3")
    private String wavPath_3; // point 3 recording, local file

    public String getWavPath_3() {
        return wavPath_3;
    }

    public void setWavPath_3(String wavPath_3) {
        this.wavPath_3 = wavPath_3;
    }

    @Column(name = "wavPath_4")
    private String wavPath_4; // point 4 recording, local file

    public String getWavPath_4() {
        return wavPath_4;
    }

    public void setWavPath_4(String wavPath_4) {
        this.wavPath_4 = wavPath_4;
    }

    @Column(name = "wavPath_5")
    private String wavPath_5; // point 5 recording, local file

    public String getWavPath_5() {
        return wavPath_5;
    }

    public void setWavPath_5(String wavPath_5) {
        this.wavPath_5 = wavPath_5;
    }

    /**
     * The highest score among the points that have one; the overall score when no point has
     * a score or an analysis id (a single recording).
     */
    public int getMaxScore() {
        int point = maxPoint();
        return point < 0 ? score : scores()[point];
    }

    /** The analysis id of the point getMaxScore takes its score from; null when there is none. */
    public String getMaxSid() {
        int point = maxPoint();
        if (point < 0) {
            return null;
        }
        String pointSid = sids()[point];
        return pointSid == null || pointSid.length() == 0 ? null : pointSid;
    }

    // Index of the point with the highest positive score (the first one on a tie); without
    // scores, the first point that has an analysis id; -1 when no point was measured.
    private int maxPoint() {
        int[] scores = scores();
        String[] sids = sids();
        int best = -1;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > 0 && (best < 0 || scores[i] > scores[best])) {
                best = i;
            }
        }
        if (best < 0) {
            for (int i = 0; i < sids.length; i++) {
                if (sids[i] != null && sids[i].length() > 0) {
                    return i;
                }
            }
        }
        return best;
    }

    private int[] scores() {
        return new int[]{score_1, score_2, score_3, score_4, score_5};
    }

    private String[] sids() {
        return new String[]{sid_1, sid_2, sid_3, sid_4, sid_5};
    }
}
