package com.ralredor.tvcore.ugc.manager;

import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.HttpEngine;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.epg.model.VideoStream;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.ugc.CustomChannelPrefs;
import com.ralredor.tvcore.ugc.channelcheck.ChannelCheckManager;
import com.ralredor.tvcore.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Reads and writes custom channel files.
 * <p>
 * A channel file (channel.txt, tv.txt, a shared or an inject file) holds one channel per line as
 * "name,url"; several urls of one channel are joined by '#', and lines of the same name add
 * streams to one channel. A group line "name,#genre#", blank lines and lines starting with '#'
 * are skipped. For example "CCTV-1,http://a/1.m3u8#http://b/1.m3u8" gives CCTV-1 two streams.
 * <p>
 * The lists the app saves itself are JSON, keeping ids and stream types:
 * [{"id":"…","name":"…","streams":[{"url":"…","type":3}]}].
 */
public class ChannelFileParser {
    private static final String TAG = "ChannelFileParser";

    /**
     * Progress is in percent of the file size.
     */
    public interface ImportListener {

        void onProgress(int progress);

        void onComplete(ArrayList<Channel> allChannels);
    }

    /**
     * The imported channel list: what the SD card, the USB drive and share codes brought in.
     */
    public static File getChannelFile(Context context) {
        return new File(FileUtils.getDir(context, "channel"), "userDefinedChannelList");
    }

    public static boolean hasChannels(List<Channel> channels) {
        return channels != null && channels.size() > 0;
    }

    /**
     * Missing files and null entries are skipped. Never returns null.
     */
    public static ArrayList<Channel> parseChannelFiles(List<File> files) {
        ArrayList<Channel> channels = new ArrayList<>();
        if (files == null) {
            return channels;
        }
        for (File file : files) {
            if (file == null || !file.isFile()) continue;
            try {
                parseText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), channels);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, file.getPath(), e);
            }
        }
        return channels;
    }

    private static void parseText(String text, ArrayList<Channel> channels) {
        for (String line : text.split("\n")) {
            line = line.replace("\uFEFF", "").trim();
            int comma = line.indexOf(',');
            if (line.startsWith("#") || comma <= 0) continue;
            String name = line.substring(0, comma).trim();
            String urls = line.substring(comma + 1).trim();
            // "#genre#" marks a group line
            if (urls.startsWith("#")) continue;
            Channel channel = findByName(channels, name);
            if (channel == null) {
                channel = newChannel(name);
                channels.add(channel);
            }
            for (String url : urls.split("#")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    channel.getStreams().add(new VideoStream(url.trim()));
                }
            }
        }
    }

    private static Channel findByName(List<Channel> channels, String name) {
        for (Channel channel : channels) {
            if (channel != null && TextUtils.equals(name, channel.getName())) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A channel with the name and an empty stream list, built the way the server list builds its
     * channels.
     */
    private static Channel newChannel(String name) {
        return Channel.getChannelFromChannel(ChannelGroupOuterClass.Channel.newBuilder().setName(name).build());
    }

    /**
     * Null when the file is missing or can't be read.
     */
    public static ArrayList<Channel> parseFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            JSONArray array = JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            ArrayList<Channel> channels = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                Channel channel = newChannel(item.getString("name"));
                channel.setId(item.getString("id"));
                JSONArray streams = item.getJSONArray("streams");
                for (int j = 0; streams != null && j < streams.size(); j++) {
                    VideoStream stream = new VideoStream(streams.getJSONObject(j).getString("url"));
                    stream.setCustomStreamType(streams.getJSONObject(j).getIntValue("type"));
                    channel.getStreams().add(stream);
                }
                channels.add(channel);
            }
            return channels;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, file.getPath(), e);
            return null;
        }
    }

    public static void saveToFile(List<Channel> channels, File file) {
        JSONArray array = new JSONArray();
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel == null) continue;
                JSONObject item = new JSONObject();
                item.put("id", channel.getId());
                item.put("name", channel.getName());
                JSONArray streams = new JSONArray();
                if (channel.getStreams() != null) {
                    for (VideoStream stream : channel.getStreams()) {
                        if (stream == null) continue;
                        JSONObject streamItem = new JSONObject();
                        streamItem.put("url", stream.getUrl());
                        streamItem.put("type", stream.getCustomStreamType());
                        streams.add(streamItem);
                    }
                }
                item.put("streams", streams);
                array.add(item);
            }
        }
        try {
            FileUtils.writeString(array.toJSONString(), file);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, file.getPath(), e);
        }
    }

    /**
     * Saves imported channels into the channel file: type 0 keeps the channels saved before and
     * adds these, type 1 replaces them. False when there was nothing to save or the file could
     * not be written.
     */
    public static boolean saveChannels(ArrayList<Channel> channels, int type, Context context) {
        if (!hasChannels(channels)) {
            return false;
        }
        File file = getChannelFile(context);
        List<Channel> saved = channels;
        if (type == 0) {
            saved = mergeChannels(channels, parseFile(file), context);
        }
        assignIds(saved, context);
        File tmp = new File(file.getPath() + ".tmp");
        tmp.delete();
        saveToFile(saved, tmp);
        if (parseFile(tmp) == null) {
            tmp.delete();
            return false;
        }
        file.delete();
        return tmp.renameTo(file);
    }

    /**
     * Marks that custom channels exist and rebuilds them from the files.
     */
    public static void refreshChannels(Context context) {
        CustomChannelPrefs.getInstance(context).setHaveCustomChannel(hasChannels(parseFile(getChannelFile(context))));
        CustomChannelManager.getInstance(context).updateChannelsAsync();
    }

    /**
     * The share code the streams came from; streams typed later count as shared ones.
     */
    public static void saveShareCode(String shareCode, Context context) {
        CustomChannelPrefs.getInstance(context).setSetShareCode(shareCode);
    }

    /**
     * Adds a copy of each channel of src to dst.
     */
    public static void copyChannels(List<Channel> src, List<Channel> dst) {
        if (src == null || dst == null) return;
        for (Channel channel : src) {
            if (channel != null) {
                dst.add(new Channel(channel));
            }
        }
    }

    /**
     * The channels with a name and at least one stream url; null for null.
     */
    public static List<Channel> filterAvailable(List<Channel> channels, Context context) {
        if (channels == null) {
            return null;
        }
        List<Channel> available = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel == null || TextUtils.isEmpty(channel.getName()) || channel.getStreams() == null) continue;
            for (VideoStream stream : channel.getStreams()) {
                if (stream != null && !TextUtils.isEmpty(stream.getUrl())) {
                    available.add(channel);
                    break;
                }
            }
        }
        return available;
    }

    /**
     * The stream check rules mark the denied streams as limited.
     */
    public static void applyStreamRules(List<Channel> channels, Context context) {
        ChannelCheckManager.getInstance(context).filterChannels(channels);
    }

    /**
     * Drops repeated stream urls inside each channel, keeping the first.
     */
    public static void normalizeChannels(List<Channel> channels) {
        if (channels == null) return;
        for (Channel channel : channels) {
            if (channel == null || channel.getStreams() == null) continue;
            List<String> urls = new ArrayList<>();
            List<VideoStream> streams = new ArrayList<>();
            for (VideoStream stream : channel.getStreams()) {
                if (stream != null && !urls.contains(stream.getUrl())) {
                    urls.add(stream.getUrl());
                    streams.add(stream);
                }
            }
            channel.setStreams(streams);
        }
    }

    /**
     * Channels without an id get one from their name, so the same channel keeps its id (and its
     * favourite and frequent entries) across imports.
     */
    public static void assignIds(List<Channel> channels, Context context) {
        if (channels == null) return;
        for (Channel channel : channels) {
            if (channel != null && TextUtils.isEmpty(channel.getId())) {
                channel.setId("tvlive_userdefined_" + channel.getName());
            }
        }
    }

    /**
     * oldChannels with newChannels added: a channel of a name already there gets the new stream
     * urls as well, any other is appended. Neither argument is changed.
     */
    public static List<Channel> mergeChannels(List<Channel> newChannels, List<Channel> oldChannels, Context context) {
        List<Channel> merged = new ArrayList<>();
        copyChannels(oldChannels, merged);
        if (newChannels == null) {
            return merged;
        }
        for (Channel newChannel : newChannels) {
            if (newChannel == null) continue;
            Channel old = findByName(merged, newChannel.getName());
            if (old == null) {
                merged.add(new Channel(newChannel));
            } else if (newChannel.getStreams() != null) {
                if (old.getStreams() == null) {
                    old.setStreams(new ArrayList<VideoStream>());
                }
                old.getStreams().addAll(newChannel.getStreams());
            }
        }
        normalizeChannels(merged);
        return merged;
    }

    /**
     * Copies of the channels with their streams marked as shared (type 2).
     */
    public static List<Channel> filterChannels(ArrayList<Channel> channels) {
        return copyWithStreamType(channels, 2);
    }

    /**
     * Copies of the channels with their streams marked as injected (type 3).
     */
    public static List<Channel> filterInjectChannels(ArrayList<Channel> channels) {
        return copyWithStreamType(channels, 3);
    }

    private static List<Channel> copyWithStreamType(List<Channel> channels, int type) {
        List<Channel> copies = new ArrayList<>();
        List<Channel> available = filterAvailable(channels, null);
        if (available == null) {
            return copies;
        }
        for (Channel channel : available) {
            Channel copy = new Channel(channel);
            List<VideoStream> streams = new ArrayList<>();
            for (VideoStream stream : channel.getStreams()) {
                if (stream == null) continue;
                VideoStream typed = new VideoStream(stream.getUrl());
                typed.setCustomStreamType(type);
                streams.add(typed);
            }
            copy.setStreams(streams);
            copies.add(copy);
        }
        return copies;
    }

    /**
     * Downloads and parses a channel file on the calling thread. A size above 0 and a non-empty
     * md5 must match the file; on any failure the list is empty. The listener, when given, hears
     * the progress and the parsed channels.
     */
    public static ArrayList<Channel> downloadChannels(String url, long size, String md5, ImportListener listener) {
        ArrayList<Channel> channels = new ArrayList<>();
        InputStream in = null;
        try {
            Response response = HttpEngine.getInstance().execute(new Request.Builder().url(url).get().build());
            if (!response.isSuccessful()) {
                Logger.warn(TAG, "download " + url + " : " + response.code());
                response.close();
                if (listener != null) {
                    listener.onComplete(channels);
                }
                return channels;
            }
            in = response.body().byteStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (listener != null && size > 0) {
                    listener.onProgress((int) Math.min(100, out.size() * 100L / size));
                }
            }
            byte[] bytes = out.toByteArray();
            if ((size > 0 && bytes.length != size)
                    || (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(ByteString.of(bytes).md5().hex()))) {
                Logger.warn(TAG, "download " + url + " : size or md5 mismatch");
                if (listener != null) {
                    listener.onComplete(channels);
                }
                return channels;
            }
            parseText(new String(bytes, StandardCharsets.UTF_8), channels);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "download " + url, e);
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (listener != null) {
            listener.onComplete(channels);
        }
        return channels;
    }
}
