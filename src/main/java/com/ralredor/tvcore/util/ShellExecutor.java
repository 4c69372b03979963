package com.ralredor.tvcore.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用shell命令执行程序或者应用
 */
public class ShellExecutor {

    /**
     * 执行命令并获取执行结果
     *
     * @param command  执行的命令列表，这里是指一个包含多个命令的数组
     * @param isRooted 所使用的模式是否是 Root 模式
     * @return 命令执行结果的封装
     */
    public static ShellResult exec(String[] command, boolean isRooted) {
        // Same as execCapture with fetchResponse set to true, so output and error are always
        // collected.
        return execCapture(command,
                isRooted,
                true //这里我们需要获取结果
        );
    }

    /**
     * 执行一个或多个shell命令
     *
     * @param commands      待执行命令列表
     * @param isRooted      是否需要申请root权限来执行命令
     * @param fetchResponse 是否获取执行后返回结果
     * @return 对执行后返回结果和返回码的封装
     */
    public static ShellResult execCapture(String[] commands, boolean isRooted, boolean fetchResponse) {

        // Stays -1 when the shell cannot be started or writing fails, so callers get -1 both for
        // an empty command list and for an exception.
        int result = -1;//程序执行结果码
        if (commands == null || commands.length == 0) {
            return new ShellResult(-1, null, "空命令");
        }

        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        StringBuilder errorResult = null;
        StringBuilder successResult = null;
        DataOutputStream stdin = null;
        try {
            // All commands go to this one process, so they run in the same shell session, one per
            // line; with isRooted that session is "su".
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            stdin = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped and the remaining commands still run.
                if (command == null) {
                    continue;
                }

                // do exec command
                stdin.write(command.getBytes());
                stdin.writeBytes("\n");
                stdin.flush();
            }

            // do exit
            stdin.writeBytes("exit\n");
            stdin.flush();

            // get command result
            if (fetchResponse) {
                successResult = new StringBuilder();
                errorResult = new StringBuilder();
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                // Lines are appended without separators, so output "a\nb" comes back as "ab".
                while ((line = successReader.readLine()) != null) {
                    successResult.append(line);
                }
                while ((line = errorReader.readLine()) != null) {
                    errorResult.append(line);
                }
            }

            // Waited for after the output is read, so a command that fills the pipe is not left
            // blocked. waitFor returns once the shell ends, which the "exit" line written above
            // makes happen after the last command.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errorReader != null) {
                    errorReader.close();
                }
                if (successReader != null) {
                    successReader.close();
                }
                if (stdin != null) {
                    stdin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                // destroy runs on every path, including after a normal exit.
                process.destroy();
            }
        }
        // output and error are null when fetchResponse is false, and empty strings when they were
        // read but nothing was printed.
        return new ShellResult(result,
                successResult == null ? null : successResult.toString(),
                errorResult == null ? null : errorResult.toString());
    }

    /**
     * 执行shell命令后返回执行结果的封装类
     */
    public static class ShellResult {
        public int exitCode;//命令执行结果码
        public String output;//命令执行结果
        public String error;//命令执行错误

        public ShellResult(int exitCode, String output, String error) {
            this.exitCode = exitCode;
            this.output = output;
            this.error = error;
        }
    }
}
