/*
 * Mutable holder of a stream's format, with one plain getter and setter per field and no checks.
 * Ints start at 0 and the two enum fields at null until set, so code that reads a description that
 * was never filled in must expect those values.
 */
package com.taltavik.rvs.viewer.bean;

import com.taltavik.rvs.viewer.constant.AudioType;
import com.taltavik.rvs.viewer.constant.VideoType;

/**
 * Format of a stream: video size and encoding, audio encoding and PCM layout.
 */
public class MediaDataDesc {
    private VideoType videoType;
    private int videoWidth;
    private int videoHeight;
    private AudioType audioType;
    /**
     * Sample rate, channel count and bit depth are stored exactly as given; no unit or range is
     * enforced.
     */
    private int sampRate;
    private int channel;
    private int depth;

    public VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public AudioType getAudioType() {
        return audioType;
    }

    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    public int getSampRate() {
        return sampRate;
    }

    public void setSampRate(int sampRate) {
        this.sampRate = sampRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
