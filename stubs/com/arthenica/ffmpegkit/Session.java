// Stand-in for ffmpeg-kit's Session: holds what one ffmpeg run printed.
package com.arthenica.ffmpegkit;

public interface Session {
    String getAllLogsAsString();
}
