package com.norvofen.arpayoerjp.model;

/**
 * Common abstract parent of ServerCheckInfo and CountedRecord; it holds no state.
 */
public abstract class BaseRecord {

    public BaseRecord (){

    }
}
