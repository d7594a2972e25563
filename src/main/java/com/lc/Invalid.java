/*
 * Checked exception holding the source line that could not be translated.
 */
package com.lc;

public class Invalid extends Exception{
    Invalid(String line){
        super(line);
    }
    public Invalid(String line, IndexOutOfBoundsException e) {
        super(line, e);
    }
}
