package com.syterel.videopeganna.ffmpeg;

import com.syterel.videopeganna.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editing tools' ffmpeg commands. Each call runs the app's copy of ffmpeg and returns once it
 * has finished. A source video is read over the trim range: from Utils.MinTime for
 * Utils.TotalTime seconds, or whole when no length is set.
 */
public class cmdClass {

    /** Where EditorActivity.libraryAdd puts the ffmpeg binary. */
    private static final String FFMPEG = "/data/data/com.syterel.videopeganna/ffmpeg";
    /** Rounds the frame size down to even numbers, which the H.264 encoder needs. */
    private static final String EVEN_SIZE = "scale=trunc(iw/2)*2:trunc(ih/2)*2";

    /** Frame rate of the video last given to fpsfrominputvideo, as ffmpeg prints it ("25", "29.97"). */
    public static String fpsfromvideo;

    public static void videoTOmp3(String in, String out) {
        // MP3 whatever the name's extension: the caller renames the file to .mp3 afterwards.
        run(source(in), "-vn", "-c:a", "libmp3lame", "-f", "mp3", out);
    }

    public static void videoTOtrim(String in, String out) {
        run(source(in), out);
    }

    public static void videoTOmute(String in, String out) {
        run(source(in), "-an", out);
    }

    public static void videoTOfast(String in, String speedFilter, String out) {
        videoTOspeed(in, speedFilter, out);
    }

    public static void videoTOslow(String in, String speedFilter, String out) {
        videoTOspeed(in, speedFilter, out);
    }

    /**
     * "setpts=F*PTS" makes the video F times as long; the sound is slowed or sped up to match. The
     * frames are then resampled to the source's rate, so the last one keeps a frame's length.
     */
    private static void videoTOspeed(String in, String speedFilter, String out) {
        double tempo = 1 / Double.parseDouble(SubStringBetween.subStringBetween(speedFilter, "=", "*"));
        // atempo takes 0.5 at the least, so slower tempos are made of several steps.
        StringBuilder audioFilter = new StringBuilder();
        for (; tempo < 0.5; tempo *= 2) {
            audioFilter.append("atempo=0.5,");
        }
        audioFilter.append("atempo=").append(tempo);
        run(source(in), "-vf", speedFilter + ",fps=source_fps", "-af", audioFilter.toString(), out);
    }

    public static void videoTOresize(String in, String scaleFilter, String out) {
        run(source(in), "-vf", scaleFilter + "," + EVEN_SIZE, out);
    }

    public static void videoTOrotate(String in, String rotateFilter, String out) {
        run(source(in), "-vf", rotateFilter, out);
    }

    /** "crop=w:h:x:y". */
    public static void videoTOcrop(String in, String cropFilter, String out) {
        run(source(in), "-vf", cropFilter + "," + EVEN_SIZE, out);
    }

    /** Converts to the container that the output name's extension names. */
    public static void videoTOformat(String in, String out) {
        run(source(in), out);
    }

    /** First GIF pass: the colour palette of the range, as a PNG. */
    public static void videoTOgifI(String in, String palettePng) {
        run(source(in), "-vf", "palettegen", palettePng);
    }

    /** Second GIF pass: the range drawn with the palette of the first pass. */
    public static void videoTOgif(String in, String palettePng, String outGif) {
        List<String> inputs = source(in);
        inputs.addAll(Arrays.asList("-i", palettePng));
        run(inputs, "-lavfi", "paletteuse", outGif);
    }

    public static void fpsfrominputvideo(String in) {
        // ffmpeg -i prints the streams, e.g. "Video: h264 ..., 640x360, 25 fps, 25 tbr, ...".
        Matcher matcher = Pattern.compile("Video:.*? ([\\d.]+) (fps|tbr)")
                .matcher(run(Arrays.asList("-i", in)));
        if (matcher.find()) {
            fpsfromvideo = matcher.group(1);
        }
    }

    /** Writes the frames of the range as images numbered from 1 (the pattern holds a %d). */
    public static void decodeimageFROMvideo(String in, String framePattern) {
        run(source(in), "-q:v", "2", framePattern);
    }

    /**
     * Moves the frames 1..N of one pattern to N..1 of another, both under Utils.rootpath, so they
     * come out in reverse order. Frames above N left in the target by an earlier, longer run are
     * removed.
     */
    public static void renameIMAGES(String fromPattern, String toPattern) {
        int count = 0;
        while (frame(fromPattern, count + 1).exists()) {
            count++;
        }
        for (int i = 1; i <= count; i++) {
            frame(fromPattern, i).renameTo(frame(toPattern, count + 1 - i));
        }
        int stale = count + 1;
        while (frame(toPattern, stale).delete()) {
            stale++;
        }
    }

    private static File frame(String pattern, int number) {
        return new File(Utils.rootpath + String.format(Locale.US, pattern, number));
    }

    /** Makes a silent video of the numbered images at the given frame rate. */
    public static void encodeMuteREVERSEvideoSam(String fps, String framePattern, String out) {
        run(Arrays.asList("-framerate", fps, "-i", framePattern), "-vf", EVEN_SIZE, "-pix_fmt", "yuv420p", out);
    }

    /** Cuts the range into parts of the given length; the output pattern's %d numbers them from 0. */
    public static void videoTOsplit(String in, int seconds, String outPattern) {
        run(source(in), "-force_key_frames", "expr:gte(t,n_forced*" + seconds + ")", "-f", "segment",
                "-segment_time", String.valueOf(seconds), "-reset_timestamps", "1", outPattern);
    }

    /**
     * Re-encodes a part for mergeVideo: the given range (seconds, as text; length 0 means to the
     * end) at the size "WxH", 30 fps, and stereo AAC at 44.1 kHz, silent when the source has no
     * sound, so that all parts can be joined without encoding again.
     */
    public static void setframerateFIX(String in, String start, String length, String size, String out) {
        boolean hasAudio = run(Arrays.asList("-i", in)).contains("Audio:");
        List<String> inputs = input(in, Float.parseFloat(start), Float.parseFloat(length));
        if (!hasAudio) {
            inputs.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo"));
        }
        String[] wh = size.split("x");
        String scale = "scale=" + Integer.parseInt(wh[0]) / 2 * 2 + ":" + Integer.parseInt(wh[1]) / 2 * 2;
        run(inputs, "-map", "0:v:0", "-map", hasAudio ? "0:a:0" : "1:a:0", "-vf", scale + ",setsar=1",
                "-r", "30", "-pix_fmt", "yuv420p", "-af", "apad", "-shortest",
                "-c:a", "aac", "-ar", "44100", "-ac", "2", out);
    }

    /** Joins parts made by setframerateFIX, in order, without encoding again. */
    public static void mergeVideo(ArrayList<String> parts, String out) {
        File list = new File(new File(parts.get(0)).getParentFile(), "merge_list.txt");
        try (Writer writer = new FileWriter(list)) {
            for (String part : parts) {
                writer.write("file '" + part.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        run(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath()), "-c", "copy", out);
        list.delete();
    }

    /**
     * The video's range with the sound of the audio file from Utils.AudioStartTime for
     * Utils.AudioTotalTime seconds, padded with silence or cut to the video's length.
     */
    public static void videoTOaddaudio(String video, String audio, String out) {
        List<String> inputs = source(video);
        inputs.addAll(input(audio, Utils.AudioStartTime, Utils.AudioTotalTime));
        run(inputs, "-map", "0:v:0", "-map", "1:a:0", "-af", "apad", "-shortest", out);
    }

    /** Lays the PNG (already at the frame size) over every frame. */
    public static void videoTOwatermark(String in, String overlayPng, String out) {
        List<String> inputs = source(in);
        inputs.addAll(Arrays.asList("-i", overlayPng));
        run(inputs, "-filter_complex", "overlay=0:0", out);
    }

    /** Images at the given rate, e.g. "1/5" for one every five seconds; %d numbers them from 1. */
    public static void videoTOimageseries(String in, String rate, String outPattern) {
        run(source(in), "-vf", "fps=" + rate, "-q:v", "2", outPattern);
    }

    private static List<String> source(String in) {
        return input(in, Utils.MinTime, Utils.TotalTime);
    }

    private static List<String> input(String in, float start, float length) {
        List<String> args = new ArrayList<String>(Arrays.asList("-ss", String.format(Locale.US, "%.3f", start)));
        if (length > 0) {
            args.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", length)));
        }
        args.addAll(Arrays.asList("-i", in));
        return args;
    }

    /** Runs ffmpeg with the inputs and the output arguments, overwriting; returns what it printed. */
    private static String run(List<String> inputs, String... outputArgs) {
        List<String> command = new ArrayList<String>(Arrays.asList(FFMPEG, "-nostdin", "-y"));
        command.addAll(inputs);
        command.addAll(Arrays.asList(outputArgs));
        StringBuilder log = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                log.append(line).append('\n');
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return log.toString();
    }
}
