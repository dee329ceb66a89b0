package com.melvivan.base.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs shell commands through "sh", or "su" when asRoot is set, and collects exit code and output.
 */
public class ShellUtils {

    /** exitCode is -1 when the shell could not be run. */
    public static class CommandResult {
        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execute(String command, boolean asRoot) {
        return execCommand(new String[]{command}, asRoot);
    }

    public static CommandResult execCommand(String command, boolean asRoot) {
        return execCommand(new String[]{command}, asRoot);
    }

    public static CommandResult execCommand(String[] commands, boolean asRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) continue;
                os.write(command.getBytes());
                os.writeBytes("\n");
            }
            os.writeBytes("exit\n");
            os.flush();
            String success = readAll(new BufferedReader(new InputStreamReader(process.getInputStream())));
            String error = readAll(new BufferedReader(new InputStreamReader(process.getErrorStream())));
            int exitCode = process.waitFor();
            return new CommandResult(exitCode, success, error);
        } catch (Exception e) {
            return new CommandResult(-1, null, e.toString());
        } finally {
            if (process != null) process.destroy();
        }
    }

    private static String readAll(BufferedReader reader) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
