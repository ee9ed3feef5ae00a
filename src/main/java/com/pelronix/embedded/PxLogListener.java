/*
 * Receives each native log line, with its group and level, while logging is switched on.
 */
package com.pelronix.embedded;

public interface PxLogListener {
    public void Log(int emLogGroup,int emLogLevel, String strLog);
}
