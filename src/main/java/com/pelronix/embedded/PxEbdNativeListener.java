package com.pelronix.embedded;

import java.io.IOException;

/**
 * Host callbacks for starting and stopping file loads and for log output.
 */
interface PxEbdNativeListener {

    //commit a file content for load
    public boolean StartLoaderFile(String pszURI, PxEbdNativeFileLoaderListener NativeFileLoaderListener) throws IOException;
    //stop a Loading file
    public boolean StopLoaderFile(String pszURI);


    public void OnPixPluginLog(int nLogGroup, int nLogLevel, String pszLog);

}
