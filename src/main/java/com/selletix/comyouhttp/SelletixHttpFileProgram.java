/*
 * Collects named files in a HashMap created on the first add. Until then getPrograms returns null,
 * and adding an existing key replaces its file.
 */
package com.selletix.comyouhttp;

import java.io.File;
import java.util.HashMap;

public class SelletixHttpFileProgram {
    private HashMap<String, File> programs;
    public SelletixHttpFileProgram(){

    }
    public void add(String key, File value) {
        if (programs == null) {
            programs = new HashMap<>();
        }
        programs.put(key,value);
    }

    public HashMap<String, File> getPrograms() {
        return programs;
    }

}
