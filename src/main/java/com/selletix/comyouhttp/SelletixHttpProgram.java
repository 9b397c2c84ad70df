/*
 * Feeds each string pair both to an OkHttp form builder and to a map. The map is created on the
 * first add, so getPrograms returns null before that. A repeated key replaces the map entry but
 * adds a second field to the form, and build can be called at any time.
 */
package com.selletix.comyouhttp;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;

public class SelletixHttpProgram {
    private final FormEncodingBuilder builder = new FormEncodingBuilder();
    private HashMap<String, String> programs;
    public SelletixHttpProgram(){

    }
    public void add(String key, String value) {
        if (programs == null) {
            programs = new HashMap<>();
        }
        builder.add(key,value);
        programs.put(key,value);
    }

    public RequestBody build(){
        return builder.build();
    }

    public HashMap<String, String> getPrograms(){
        return programs;
    }
}
