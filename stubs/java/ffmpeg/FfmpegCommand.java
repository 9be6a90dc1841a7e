// Stand-in for the mobile FFmpeg library's audio-trim command builder: one input and the range
// to keep, turned into an argument list by FfmpegRunner.run.
package ffmpeg;

public class FfmpegCommand {

    final String input;
    int startSec;
    int durSec;

    public FfmpegCommand(String input) {
        this.input = input;
    }

    public void setTrim(int startSec, int durSec) {
        this.startSec = startSec;
        this.durSec = durSec;
    }
}
