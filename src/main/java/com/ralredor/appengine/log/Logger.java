/*
 * Provides static logging helpers over android.util.Log. Every message is written under one fixed
 * tag, with the caller's tag placed in brackets at the start of the text. Each method writes only
 * when the configured level is at least its own threshold, from 6 for verbose down to 2 for error.
 * The Throwable variants append a stack trace of the error and its cause chain.
 */
package com.ralredor.appengine.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
    private static String TAG;
    private static int sLevel;
    private static boolean sDebug;

    static{
        // The tag actually passed to Log for every message; the caller's tag only appears inside
        // the text.
        TAG ="appengine";
        // higher level values let more verbose messages through
        sLevel = 6;
        sDebug = false;
    }

    /**
     * For example, setLevel(4) keeps info, warn and error output and drops debug and verbose; any
     * level of 1 or lower silences every method.
     */
    public static final void setLevel(int level){
        sLevel = level;
    }

    public static final void verbose(String tag, String msg){
        if(sLevel>=6){
            println(Log.VERBOSE, TAG, format(tag, msg, null));
        }
    }

    public static final void debug(String tag, String msg){
        if(sLevel>=5){
            println(Log.DEBUG, TAG, format(tag, msg, null));
        }
    }

    public static final void debugWithThrowable(String tag, String msg, Throwable e){
        if(sLevel>=5){
            println(Log.DEBUG, TAG, format(tag, msg,e));
        }
    }

    public static final void info(String tag, String msg){
        if(sLevel>=4){
            println(Log.INFO, TAG, format(tag, msg,null));
        }
    }

    public static final void infoWithThrowable(String tag, String msg, Throwable e){
        if(sLevel>=4){
            println(Log.INFO, TAG, format(tag, msg,e));
        }
    }

    public static final void warn(String tag, String msg){
        if(sLevel>=3){
            println(Log.WARN, TAG, format(tag, msg,null));
        }
    }

    public static final void warnWithThrowable(String tag, String msg, Throwable e){
        if(sLevel>=3){
            println(Log.WARN, TAG, format(tag, msg,e));
        }
    }

    public static final void error(String tag, String msg){
        if(sLevel>=2){
            println(Log.ERROR, TAG, format(tag, msg,null));
        }
    }

    public static final void errorWithThrowable(String tag, String msg, Throwable e){
        if(sLevel>=2){
            println(Log.ERROR, TAG, format(tag, msg,e));
        }
    }

    private static final void println(int priority, String tag, String msg){
        Log.println(priority, tag, msg);
        if(sDebug){
            afterPrint();
        }
    }

    /**
     * For example, format("Net", "timeout", null) yields "[Net]timeout" with no space after the
     * bracket; with a Throwable, the trace follows on a new line.
     */
    private static final String format(String tag, String msg, Throwable e){
        if(e!= null){
            msg+= "\n" + getStackTrace(e);
        }
        return new StringBuffer().append("[").append(tag).append("]").append(msg).toString();
    }

    private static final void afterPrint(){

    }

    /**
     * Walks the whole cause chain first; if any link is an UnknownHostException it returns an
     * empty string, so such errors are logged without a trace. A null throwable also gives an
     * empty string.
     */
    public static String getStackTrace(Throwable throwable) {
        if (null != throwable) {
            Throwable tempThrowable = throwable;
            while (tempThrowable != null) {
                Throwable t = tempThrowable;
                if (t instanceof UnknownHostException) {
                    return "";
                }
                tempThrowable = tempThrowable.getCause();
            }
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result, false);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            return result.toString();
        }
        return "";
    }
}
