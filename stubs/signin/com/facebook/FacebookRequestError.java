/*
 * Stand-in for the error of a Facebook request: its category and message.
 */
package com.facebook;

public class FacebookRequestError {
    public enum Category {
        AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION
    }

    private final Category category;
    private final String errorMessage;

    public FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
