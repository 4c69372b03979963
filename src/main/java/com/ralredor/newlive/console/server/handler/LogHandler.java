/*
 * Serves the crash log as text. getLogFile locates crash.log under a "log" folder chosen by
 * storage type, and readLog returns the file's contents or a short error text.
 */
package com.ralredor.newlive.console.server.handler;

import android.content.Context;
import android.os.Environment;

import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        return HttpServer.newResponse(Response.Status.OK, "application/text", readLog(ConsoleServer.getContext()));
    }

    public static String readLog(Context context) {
        File file = getLogFile(context);
        String error;
        // A null context gives no file, so it produces the "Log file not exist" text, as a missing
        // file does.
        if (file != null && file.exists()) {
            try (FileReader reader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(reader)) {
                StringBuilder builder = new StringBuilder();
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    // Original line endings are replaced by "\n", and an empty file yields an
                    // empty string.
                    builder.append(temp + "\n");
                }
                return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // Read errors return this text with status 200 rather than an error code.
                error = "unknown error";
            }
        } else {
            error = "Log file not exist";
        }

        return error;
    }

    public static File getLogFile(Context context) {
        if (context == null) {
            return null;
        }

        File crashLogDir;
        // Emulated external storage uses the app's external files folder. Otherwise the path comes
        // from the app-private files area.
        if (Environment.isExternalStorageEmulated()) {
            crashLogDir = context.getExternalFilesDir("log");
        } else {
            crashLogDir = context.getFileStreamPath("log");
        }

        return new File(crashLogDir, "crash.log");
    }
}
