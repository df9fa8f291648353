/*
 * Appends each message as one line to unearth.log in the working directory, prefixed by its level
 * letter. Each call opens the file, appends and closes it, so earlier lines stay on disk even if
 * the program dies. Calls that carry an exception also write its message and full stack trace.
 */
package unearth;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class FileLogger implements UnearthLogger {
    private final static String PATH = "unearth.log";

    @Override
    public void i(String message) {
        print("i: " + message);
    }

    @Override
    public void v(String message) {
        print("v: " + message);
    }

    @Override
    public void w(String message) {
        print("w: " + message);
    }

    @Override
    public void w(String message, Throwable ex) {
        print("w: " + message + ": " + ex.getMessage());
        printStackTrace(ex);
    }

    @Override
    public void e(String message) {
        print("e: " + message);
    }

    @Override
    public void e(String message, Throwable ex) {
        print("e: " + message + ": " + ex.getMessage());
        printStackTrace(ex);
    }

    @Override
    public void d(String message) {
        print("d: " + message);
    }

    /**
     * Renders the trace into memory first so it is appended as a single write.
     */
    private void printStackTrace(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        print(writer.toString());
    }

    private void print(String string) {
        try {
            File file = new File(PATH);
            // The try-with-resources closes the writer even when write fails, and the true flag
            // appends rather than truncating.
            try (FileWriter fw = new FileWriter(file, true)) {
                fw.write(string + "\n");
            }
        } catch (Exception e) {
            // Any I/O failure becomes an unchecked exception, so a failing log write interrupts
            // the caller.
            throw new RuntimeException("failed to write to log file, " + PATH);
        }
    }
}
