/*
 * Mutable holder pairing a start flag with an operation name, read and replaced through setters
 * that do no validation.
 */
package com.caltelix.xci.commons;

public class RequestInfo {
    
    private boolean start;
    /**
     * Stays null until setOperation runs, because neither constructor assigns it.
     */
    private String operation;
    
    public RequestInfo() {
        this(false);
    }
    
    public RequestInfo(boolean start) {
        this.start = start;
    }
    
    public boolean isStart() {
        return this.start;
    }
    
    public void setStart( boolean start ) {
        this.start = start;
    }
    
    public String getOperation() {
        return this.operation;
    }
    
    public void setOperation( String operation ) {
        this.operation = operation;
    }
    
} // RequestInfo
