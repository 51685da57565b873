/*
 * Abstract base type for the model records; it declares no fields and has only an empty
 * constructor.
 */
package com.norvofen.arpayoerjp.model;

public abstract class BaseRecord {

    public BaseRecord (){

    }
}
