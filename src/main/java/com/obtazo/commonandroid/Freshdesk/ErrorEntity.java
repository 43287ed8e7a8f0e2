package com.obtazo.commonandroid.Freshdesk;

/**
 * Error body of the help desk API, e.g. {"description":"Validation failed", ...}.
 */
public class ErrorEntity {
    public String description;
}
