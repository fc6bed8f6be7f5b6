package com.zalmevik.logreport;

/**
 * Log lines of the report module; level 1 debug, 2 info, 3 warning, 4 error.
 */
public interface LogCallback {
    void OnLog(int level, String log);
}
