/*
 * Holds one lung sound measurement of a family member as an ActiveAndroid row. It stores the
 * record fields, an overall result and, for each of up to nine points, a result text, status,
 * score, analysis id and local recording path. Fields with @Column are stored in columns of those
 * names, while the wavURL fields have no annotation and live in memory only. getMinScore and
 * getMinSid both call minPoint, which reads the nine score and id slots through scores() and
 * sids(), so both answer for the same point. Being Serializable lets a whole result be put into an
 * Intent or Bundle.
 */
package com.renrito.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * Lung sound result: points 1..9 (count 4, 6 or 9).
 */
public class LungVolumnResult extends Model implements Serializable {

    // Download links of the point recordings, filled from the server; not stored.
    public String wavURL_1;
    public String wavURL_2;
    public String wavURL_3;
    public String wavURL_4;
    public String wavURL_5;
    public String wavURL_6;
    public String wavURL_7;
    public String wavURL_8;
    public String wavURL_9;

    /**
     * This is the member id on the server, separate from the row id that ActiveAndroid's Model
     * keeps for this table.
     */
    @Column(name = "memberId")
    private int memberId; // server member id

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * resultId and memberId are plain ints, so 0 stands for a value that was never set.
     */
    @Column(name = "resultId")
    private int resultId; // server record id

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    /**
     * The date is kept as text in the pattern noted beside it; nothing in this class parses it.
     */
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

    /**
     * This is the record-level analysis id. getMinSid never reads it, only the nine point ids.
     */
    @Column(name = "sid")
    private String sid; // analysis id of the record

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Nothing checks this value. minPoint scans all nine slots whatever count holds, so a point
     * above count is considered if its fields are set.
     */
    @Column(name = "count")
    private int count; // number of points: 4, 6 or 9

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * getMinScore returns this value only when no point has a positive score or a non-empty
     * analysis id.
     */
    @Column(name = "minScore1")
    private int minScore1; // server minScore; 0 = not analysed yet

    /**
     * Returns the stored column value as is; getMinScore is the method that prefers the point
     * scores.
     */
    public int getMinScore1() {
        return minScore1;
    }

    public void setMinScore1(int minScore1) {
        this.minScore1 = minScore1;
    }

    /**
     * Result texts start as "", so a fresh object returns an empty string rather than null until a
     * setter stores null.
     */
    @Column(name = "allresult")
    private String allresult = ""; // overall result text

    public String getAllresult() {
        return allresult;
    }

    public void setAllresult(String allresult) {
        this.allresult = allresult;
    }

    /**
     * There is one text per point, point n in result_n. minPoint looks at neither result texts nor
     * statuses when it picks a point.
     */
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

    @Column(name = "result_6")
    private String result_6 = ""; // point 6 result text

    public String getResult_6() {
        return result_6;
    }

    public void setResult_6(String result_6) {
        this.result_6 = result_6;
    }

    @Column(name = "result_7")
    private String result_7 = ""; // point 7 result text

    public String getResult_7() {
        return result_7;
    }

    public void setResult_7(String result_7) {
        this.result_7 = result_7;
    }

    @Column(name = "result_8")
    private String result_8 = ""; // point 8 result text

    public String getResult_8() {
        return result_8;
    }

    public void setResult_8(String result_8) {
        this.result_8 = result_8;
    }

    @Column(name = "result_9")
    private String result_9 = ""; // point 9 result text

    public String getResult_9() {
        return result_9;
    }

    public void setResult_9(String result_9) {
        this.result_9 = result_9;
    }

    /**
     * Status values default to 0 as ints, and this class does not interpret them.
     */
    @Column(name = "status_1")
    private int status_1; // point 1 status

    public int getStatus_1() {
        return status_1;
    }

    public void setStatus_1(int status_1) {
        this.status_1 = status_1;
    }

    @Column(name = "status_2")
    private int status_2; // point 2 status

    public int getStatus_2() {
        return status_2;
    }

    public void setStatus_2(int status_2) {
        this.status_2 = status_2;
    }

    @Column(name = "status_3")
    private int status_3; // point 3 status

    public int getStatus_3() {
        return status_3;
    }

    public void setStatus_3(int status_3) {
        this.status_3 = status_3;
    }

    @Column(name = "status_4")
    private int status_4; // point 4 status

    public int getStatus_4() {
        return status_4;
    }

    public void setStatus_4(int status_4) {
        this.status_4 = status_4;
    }

    @Column(name = "status_5")
    private int status_5; // point 5 status

    public int getStatus_5() {
        return status_5;
    }

    public void setStatus_5(int status_5) {
        this.status_5 = status_5;
    }

    @Column(name = "status_6")
    private int status_6; // point 6 status

    public int getStatus_6() {
        return status_6;
    }

    public void setStatus_6(int status_6) {
        this.status_6 = status_6;
    }

    @Column(name = "status_7")
    private int status_7; // point 7 status

    public int getStatus_7() {
        return status_7;
    }

    public void setStatus_7(int status_7) {
        this.status_7 = status_7;
    }

    @Column(name = "status_8")
    private int status_8; // point 8 status

    public int getStatus_8() {
        return status_8;
    }

    public void setStatus_8(int status_8) {
        this.status_8 = status_8;
    }

    @Column(name = "status_9")
    private int status_9; // point 9 status

    public int getStatus_9() {
        return status_9;
    }

    public void setStatus_9(int status_9) {
        this.status_9 = status_9;
    }

    /**
     * minPoint treats a score of 0 or below as not measured; only positive scores compete for the
     * lowest.
     */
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

    @Column(name = "score_6")
    private int score_6; // point 6 score

    public int getScore_6() {
        return score_6;
    }

    public void setScore_6(int score_6) {
        this.score_6 = score_6;
    }

    @Column(name = "score_7")
    private int score_7; // point 7 score

    public int getScore_7() {
        return score_7;
    }

    public void setScore_7(int score_7) {
        this.score_7 = score_7;
    }

    @Column(name = "score_8")
    private int score_8; // point 8 score

    public int getScore_8() {
        return score_8;
    }

    public void setScore_8(int score_8) {
        this.score_8 = score_8;
    }

    @Column(name = "score_9")
    private int score_9; // point 9 score

    public int getScore_9() {
        return score_9;
    }

    public void setScore_9(int score_9) {
        this.score_9 = score_9;
    }

    /**
     * Point ids default to "", which minPoint treats the same as null, as no id. This class has no
     * getter for sid_1 and reads it only through sids().
     */
    @Column(name = "sid_1")
    private String sid_1 = ""; // point 1 analysis id

    public void setSid_1(String sid_1) {
        this.sid_1 = sid_1;
    }

    @Column(name = "sid_2")
    private String sid_2 = ""; // point 2 analysis id

    public void setSid_2(String sid_2) {
        this.sid_2 = sid_2;
    }

    @Column(name = "sid_3")
    private String sid_3 = ""; // point 3 analysis id

    public void setSid_3(String sid_3) {
        this.sid_3 = sid_3;
    }

    @Column(name = "sid_4")
    private String sid_4 = ""; // point 4 analysis id

    /**
     * Of the point ids, only points 4, 6 and 9 have getters. Each returns the stored value, which
     * is "" until a setter is called.
     */
    public String getSid_4() {
        return sid_4;
    }

    public void setSid_4(String sid_4) {
        this.sid_4 = sid_4;
    }

    @Column(name = "sid_5")
    private String sid_5 = ""; // point 5 analysis id

    public void setSid_5(String sid_5) {
        this.sid_5 = sid_5;
    }

    @Column(name = "sid_6")
    private String sid_6 = ""; // point 6 analysis id

    public String getSid_6() {
        return sid_6;
    }

    public void setSid_6(String sid_6) {
        this.sid_6 = sid_6;
    }

    @Column(name = "sid_7")
    private String sid_7 = ""; // point 7 analysis id

    public void setSid_7(String sid_7) {
        this.sid_7 = sid_7;
    }

    @Column(name = "sid_8")
    private String sid_8 = ""; // point 8 analysis id

    public void setSid_8(String sid_8) {
        this.sid_8 = sid_8;
    }

    @Column(name = "sid_9")
    private String sid_9 = ""; // point 9 analysis id

    public String getSid_9() {
        return sid_9;
    }

    public void setSid_9(String sid_9) {
        this.sid_9 = sid_9;
    }

    /**
     * Recording paths have no default and stay null until set; this class never reads them itself.
     */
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

    @Column(name = "wavPath_6")
    private String wavPath_6; // point 6 recording, local file

    public String getWavPath_6() {
        return wavPath_6;
    }

    public void setWavPath_6(String wavPath_6) {
        this.wavPath_6 = wavPath_6;
    }

    @Column(name = "wavPath_7")
    private String wavPath_7; // point 7 recording, local file

    public String getWavPath_7() {
        return wavPath_7;
    }

    public void setWavPath_7(String wavPath_7) {
        this.wavPath_7 = wavPath_7;
    }

    @Column(name = "wavPath_8")
    private String wavPath_8; // point 8 recording, local file

    public String getWavPath_8() {
        return wavPath_8;
    }

    public void setWavPath_8(String wavPath_8) {
        this.wavPath_8 = wavPath_8;
    }

    @Column(name = "wavPath_9")
    private String wavPath_9; // point 9 recording, local file

    public String getWavPath_9() {
        return wavPath_9;
    }

    public void setWavPath_9(String wavPath_9) {
        this.wavPath_9 = wavPath_9;
    }

    /**
     * The lowest score among the points that have one; minScore1 when no point was measured.
     */
    public int getMinScore() {
        // Example: scores 0, 70, 55, 55 with the rest 0 give index 2, so the result is 55 from
        // point 3. With every score 0 but sid_4 set, minPoint returns 3 and the result is score_4,
        // which is 0, not minScore1.
        int point = minPoint();
        // Falling back to minScore1 happens only for -1; any found index reads the score array,
        // even when that slot holds 0.
        return point < 0 ? minScore1 : scores()[point];
    }

    /** The analysis id of the point getMinScore takes its score from; "" when there is none. */
    public String getMinSid() {
        int point = minPoint();
        // When the point was chosen by score, its id slot is returned as stored, so the result can
        // be "" or null even though a point exists.
        return point < 0 ? "" : sids()[point];
    }

    // Index of the point with the lowest positive score (the first one on a tie); without
    // scores, the first point that has an analysis id; -1 when no point was measured.
    private int minPoint() {
        // Both arrays are built fresh in point order 1 to 9, so index i in one matches index i in
        // the other and point number i + 1.
        int[] scores = scores();
        String[] sids = sids();
        int best = -1;
        for (int i = 0; i < scores.length; i++) {
            // The strict less-than keeps the earlier point on a tie. The test best < 0 lets the
            // first positive score start the comparison.
            if (scores[i] > 0 && (best < 0 || scores[i] < scores[best])) {
                best = i;
            }
        }
        // The id search runs only when no score was positive, so an id never overrides a scored
        // point.
        if (best < 0) {
            for (int i = 0; i < sids.length; i++) {
                // A point with an id but no positive score counts as measured, and the first such
                // point in order wins.
                if (sids[i] != null && sids[i].length() > 0) {
                    return i;
                }
            }
        }
        // best is still -1 here only when no score was positive and no id was non-empty.
        return best;
    }

    private int[] scores() {
        // This array's order must match sids() and the point numbering, or getMinScore and
        // getMinSid would read different points for the same index.
        return new int[]{score_1, score_2, score_3, score_4, score_5, score_6, score_7, score_8, score_9};
    }

    private String[] sids() {
        // Values are read at call time, so setter calls made since the last call show in the next
        // minPoint.
        return new String[]{sid_1, sid_2, sid_3, sid_4, sid_5, sid_6, sid_7, sid_8, sid_9};
    }
}
