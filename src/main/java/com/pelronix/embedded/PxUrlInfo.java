package com.pelronix.embedded;

/**
 * Pelronix Application Url and other info.
 */
public class PxUrlInfo {

    /** Application Bundle Url */
    public String zipBundleUrl;
    /** Application Saved Bundle Path */
    public String zipSavedPath;
    /** Application preset Bundle Path */
    public String presetAssetsPath;
    /** Application Entry point App , eg : pages/mv */
    public String entryName;
    /** Application Name */
    public String appletName;

    /**
     * Null arguments become empty strings, so path and URL concatenation never produces "null".
     * zipSavedPath is left unset here and is filled by PxOpenPage.
     */
    public PxUrlInfo(String pszZipBundleUrl, String pszPresetAssetsPath, String pszEntryName,String pszAppletName){
        zipBundleUrl = (pszZipBundleUrl == null ? "" : pszZipBundleUrl);
        presetAssetsPath = (pszPresetAssetsPath == null ? "" : pszPresetAssetsPath);
        entryName = (pszEntryName == null ? "" : pszEntryName);
        appletName = (pszAppletName == null ? "" : pszAppletName);
    }
}
