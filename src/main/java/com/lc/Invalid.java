package com.lc;

/**
 * Message is the source line that failed to assemble; cause is optional.
 */
public class Invalid extends Exception{
    Invalid(String x){
        super(x);
    }
    public Invalid(String errorPosition, IndexOutOfBoundsException e) {
        super(errorPosition, e);
    }
}
