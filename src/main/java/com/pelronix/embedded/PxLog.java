/*
 * Process-wide logging with a replaceable sink and a separate list of listeners. Each level method
 * sends the message to the delegate when one is set, otherwise to the platform log under one tag.
 * When called off the main thread, the platform write is posted through
 * PxEbdNative.CallInMainThread. Listeners are reached only through CallLogListener, which the
 * native log bridge calls, and that bridge, not the level methods, reads the switch.
 */
package com.pelronix.embedded;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PxLog {
    private static PxLogDelegate g_logDelegate = null;
    /**
     * Called in insertion order. Adding the same listener twice makes it receive each line twice,
     * and a remove takes out only the first copy.
     */
    private static ArrayList<PxLogListener> g_logListenerArray = new ArrayList<PxLogListener>();

    private static String g_strLogTag = "PelroNix PxEmbedded";
    /**
     * Off by default, which keeps native plugin log lines out until SetLogSwitch(true).
     */
    private static boolean g_logSwitch = false;

    public static void SetLogSwitch(boolean logSwitch){
        g_logSwitch = logSwitch;
    }
    public static boolean GetLogSwitch(){
        return g_logSwitch;
    }

    // set log delegate
    public static void SetLogDelegate(PxLogDelegate logDelegate) {
        g_logDelegate = logDelegate;
    }

    public static void AddLogListener(PxLogListener logListener){
        g_logListenerArray.add(logListener);
    }

    public static void RemoveLogListener(PxLogListener logListener){
        g_logListenerArray.remove(logListener);
    }

    public static void CallLogListener(int emLogGroup, int emLogLevel, String strLog){
        for(PxLogListener logListener : g_logListenerArray){
            logListener.Log(emLogGroup,emLogLevel,strLog);
        }
    }

    public static void ClearListener(){
        g_logListenerArray.clear();
    }


    // log debug
    public static void Debug(final String str_msg)
    {
        if( g_logDelegate != null )
        {
            // Debug has no delegate method of its own, so it goes to the delegate's Log.
            g_logDelegate.Log( str_msg );
        }
        else
        {
            if(PxEbdNative.IsInMainThread()){
                Log.d(g_strLogTag,str_msg);
            }else{
                // Off the main thread, the platform log call is wrapped and handed to
                // CallInMainThread instead of being written directly.
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        Log.d(g_strLogTag,str_msg);
                        return 0;
                    }
                });
            }
        }
    }

    // log
    public static void Log(final String str_msg)
    {
        if( g_logDelegate != null )
        {
            g_logDelegate.Log( str_msg );
        }
        else
        {
            if(PxEbdNative.IsInMainThread()){
                Log.i(g_strLogTag,str_msg);
            }else{
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        Log.i(g_strLogTag,str_msg);
                        return 0;
                    }
                });
            }
        }
    }

    // log warn
    public static void Warn(final String str_msg)
    {
        if( g_logDelegate != null )
        {
            g_logDelegate.Warn( str_msg );
        }
        else
        {
            if(PxEbdNative.IsInMainThread()){
                Log.w(g_strLogTag,str_msg);
            }else{
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        Log.w(g_strLogTag,str_msg);
                        return 0;
                    }
                });
            }
        }
    }

    // log error
    public static void Error(final String str_msg)
    {
        if( g_logDelegate != null )
        {
            g_logDelegate.Error( str_msg );
        }
        else
        {
            if(PxEbdNative.IsInMainThread()){
                Log.e(g_strLogTag,str_msg);
            }else{
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        Log.e(g_strLogTag,str_msg);
                        return 0;
                    }
                });
            }

        }
    }

    interface PxMainCall{
        void CallInMainUI();
    }
}
