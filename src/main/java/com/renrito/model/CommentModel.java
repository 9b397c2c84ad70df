/*
 * Holds one comment's author details, text, time string and praise counters as public fields.
 */
package com.renrito.model;

public class CommentModel {

    public int id;

    public String account;

    public String nickName;
    
    public String headImageURL;

    public String content;

    public String time;
    
    public int praise = 0;
    
    public int mypraise = 0;
}
