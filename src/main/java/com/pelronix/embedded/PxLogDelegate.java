/*
 * Sink that replaces the platform log for every PxLog level; debug and info share Log.
 */
package com.pelronix.embedded;

public interface PxLogDelegate {

    public void Log( String strMsg );

    public void Warn( String strMsg );

    public void Error( String strMsg );
}
