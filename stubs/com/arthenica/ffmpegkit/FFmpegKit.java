// Stand-in for ffmpeg-kit's FFmpegKit. It does the real work by handing the command on to the
// machine's ffmpeg program, on a background thread, and then calls the callback on that thread.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    public static Session executeAsync(String command, ExecuteCallback callback) {
        StringBuilder logs = new StringBuilder();
        Session session = logs::toString;
        new Thread(() -> {
            List<String> args = new ArrayList<>();
            args.add("ffmpeg");
            args.addAll(split(command));
            try {
                Process p = new ProcessBuilder(args).redirectErrorStream(true)
                        .redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = p.getInputStream()) { in.transferTo(out); }
                logs.append(out.toString()).append("\nreturn code: ").append(p.waitFor());
            } catch (Exception e) {
                logs.append(e);
            }
            callback.apply(session);
        }).start();
        return session;
    }

    /** Splits a command line as a shell would: blanks separate words, quotes keep them together. */
    static List<String> split(String command) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else word.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) words.add(word.toString());
                word.setLength(0);
                inWord = false;
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) words.add(word.toString());
        return words;
    }
}
