package com.pelronix.embedded;

/**
 * Receives the bytes of a file once loading has finished.
 */
interface PxEbdNativeFileLoaderListener {
    //submit loaded file content which file's full path
    int OnLoadedCall(String pszUrl, byte[] content) throws Exception;
}
