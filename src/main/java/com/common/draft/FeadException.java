/*
 * Unchecked exception that holds only a message, so callers need not declare it or catch it.
 */
package com.common.draft;

/**
 * 草稿数据存取异常
 */
public class FeadException extends RuntimeException {

    public FeadException(String message) {
        super(message);
    }
}
