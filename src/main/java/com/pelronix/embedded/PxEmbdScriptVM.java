/*
 * Wraps a native script VM known by the int id that PxEbdNative returns. The constructor creates
 * the VM and, when the id is positive, registers the instance in a static map so GetVMById can
 * find it, along with its listener, from an id. DoFile, DoBuffer and SendMessage pass the id to
 * native calls, and while the id is 0 they return -1 or null instead. Destroy releases the native
 * VM, unregisters it and resets the id to 0; ClearVM does this for every registered VM.
 */
package com.pelronix.embedded;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PxEmbdScriptVM {

    /**
     * Registry shared by all instances, keyed by VM id; it holds only VMs whose id was positive at
     * construction.
     */
    private static Map<Integer, PxEmbdScriptVM> g_mapScript = new HashMap<>();

    public static PxEmbdScriptVM GetVMById(int nScriptId)
    {
        return g_mapScript.get(nScriptId);
    }

    /**
     * A duplicate id is refused: the first instance stays registered, and the call logs and
     * returns false.
     */
    private static boolean PutScript(@NonNull PxEmbdScriptVM pxEmbdScriptVM)
    {
        if(GetVMById(pxEmbdScriptVM.VMId()) == null)
        {
            g_mapScript.put(pxEmbdScriptVM.VMId(), pxEmbdScriptVM);
            return true;
        }
        PxLog.Error("PutScript error id exist:---> " + pxEmbdScriptVM.VMId());
        return  false;
    }

    private static boolean RemoveScript(int nVMid)
    {
        PxEmbdScriptVM pxEmbdScriptVM = g_mapScript.remove(nVMid);
        return  (pxEmbdScriptVM != null);
    }

    public static void ClearVM()
    {
        try
        {
            int nMapCount = 10000;
            // Each pass takes a fresh iterator and destroys just the first entry, then breaks.
            // Destroy removes that entry from the map, so carrying on with the old iterator would
            // risk ConcurrentModificationException. The limit of 10000 passes ends the loop if an
            // entry is never removed.
            while (g_mapScript.size() > 0 && nMapCount > 0)
            {
                nMapCount--;
                Iterator<Map.Entry<Integer, PxEmbdScriptVM>> iterator = g_mapScript.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<Integer, PxEmbdScriptVM> mapEntry = iterator.next();
                    PxEmbdScriptVM pxEmbdScriptVM = mapEntry.getValue();
                    pxEmbdScriptVM.Destroy();
                    break;
                }

            }
            if(nMapCount <= 0)
            {
                PxLog.Error("ClearVM nCount error:---> " + nMapCount);
            }
            // Drops any entries left after the passes, for example when the limit ran out.
            g_mapScript.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private PxEbdScriptVMListener mPxEbdScriptVMListener;
    private int mVMId = 0;
    public PxEmbdScriptVM(PxEbdScriptVMListener pxEbdScriptVMListener){
        mPxEbdScriptVMListener = pxEbdScriptVMListener;
        // An id of 0 or below means creation failed: the VM is never registered, and every later
        // call acts as though nothing was loaded.
        mVMId = PxEbdNative.nativeScriptVMCreate();
        if (mVMId > 0) {
            PutScript(this);
        }
    }

    public int VMId(){
        return  mVMId;
    }

    public PxEbdScriptVMListener GetListener(){
        return  mPxEbdScriptVMListener;
    }

    public int DoFile(String pszUrl){
        int nRet = -1 ;
        if (mVMId > 0){
            // Returns the native result; -1 means the VM was never created or was already
            // destroyed.
            nRet = PxEbdNative.nativeScriptVMDoFile(mVMId, pszUrl);
        }else {
             PxLog.Error( "PxEmbdScriptVM SendMessage error not load!!!!!");
        }

        return  nRet;
    }

    public int DoBuffer(byte[] pData){
        int nRet = -1 ;
        if (mVMId > 0){
            nRet = PxEbdNative.nativeScriptVMDoBuffer(mVMId, pData);
        }else {
            PxLog.Error( "PxEmbdScriptVM SendMessage error not load!!!!!");
        }

        return  nRet;
    }

    /**
     * waitTime is passed unchanged to the native call; while no VM is loaded this returns null
     * without logging.
     */
    public String SendMessage(String pszMessage, int waitTime){
        String strRet = null;
        if (mVMId > 0){
            strRet = PxEbdNative.nativeScriptVMSendMessage(mVMId, pszMessage, waitTime);
        }
        


        return strRet;
    }

    public int Destroy(){
        int nRet = -1;
        if (mVMId > 0){
            // The registry entry is removed and the id is reset, so GetVMById no longer finds this
            // VM, and a second Destroy logs and returns -1.
            nRet = PxEbdNative.nativeScriptVMDestroy(mVMId);
            RemoveScript(mVMId);
            mVMId = 0;
        }else {
            PxLog.Error( "PxEmbdScriptVM Destroy error not load!!!!!");
        }
        return nRet;
    }
}
