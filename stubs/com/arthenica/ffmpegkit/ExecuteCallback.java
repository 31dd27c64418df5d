// Stand-in for ffmpeg-kit's ExecuteCallback (no registry serves ffmpeg-kit).
package com.arthenica.ffmpegkit;

public interface ExecuteCallback {
    void apply(Session session);
}
